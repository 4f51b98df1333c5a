/*
 * Infers soft keyboard visibility from layout changes. On each global layout it compares the root
 * view's height with the height of the visible window frame, and a gap above 100 px counts as the
 * keyboard being shown. The constructor registers the listener with the view tree observer.
 * Callbacks fire only when the inferred state changes, so repeated layouts with the same state
 * stay silent.
 */
package com.bramebex.gridsplus.activity.chat.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>软键盘显示/隐藏状态的监听辅助类<p/>
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<KeyboardVisibilityCallback> listeners = new LinkedList<>();
    private final View rootView;
    /** 缓存屏幕展示状态，避免多次重复回调 **/
    private boolean keyboardShown;
    private int keyboardHeight;

    public KeyboardVisibilityListener(View rootView) {
        this(rootView, false);
    }

    /**
     * keyboardShown gives the starting state. Passing true means the first callback can only be a
     * hide.
     */
    public KeyboardVisibilityListener(View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 软键盘显示/隐藏切换过程中需要做的一些操作
     */
    @Override
    public void onGlobalLayout() {
        final Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        // Find out height of the root activity screen
        int rootHeight = rootView.getRootView().getHeight();

        // For example, a 1920 px root with a visible frame from 0 to 1100 gives a gap of 820,
        // which is reported as the keyboard height.
        int heightDiff = rootHeight - (visibleFrame.bottom - visibleFrame.top);

        if (!keyboardShown && heightDiff > 100) {
            keyboardShown = true;
            dispatchShown(heightDiff);
        } else if (keyboardShown && heightDiff < 100) {
            keyboardShown = false;
            dispatchHidden();
        }
    }

    public void addCallback(KeyboardVisibilityCallback callback) {
        listeners.add(callback);
    }

    private void dispatchShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (final KeyboardVisibilityCallback listener : listeners) {
            // addCallback accepts null, so null entries are skipped here and in dispatchHidden.
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void dispatchHidden() {
        for (final KeyboardVisibilityCallback listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardVisibilityCallback {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
