/*
 * Lets a touch that lands on a clickable bubble inside a list item bypass the pull-to-refresh
 * gesture handling. Until setRecyclerView supplies the list, every event goes to the base dispatch
 * unchanged. On each ACTION_DOWN the list item under the finger is looked up and its bubble bounds
 * are tested. The result is held in bubbleTouched for the rest of the gesture and cleared on
 * ACTION_UP or ACTION_CANCEL.
 */
package com.bramebex.gridsplus.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.simple.bubbleviewlibrary.BubbleView;
import com.bramebex.gridsplus.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 自定义下拉刷新布局，处理气泡冲突
 *
 */
public class CustomPtrFrameLayout extends PtrClassicFrameLayout{

    private RecyclerView recyclerView;
    /**
     * Set only on ACTION_DOWN, so every move of a gesture is routed the same way as its down
     * event.
     */
    private boolean bubbleTouched = false;
    private boolean dispatchEnabled = false;

    public CustomPtrFrameLayout(Context context) {
        super(context);
        initView();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    /**
     * 设置内容列表视图，用于判断触摸点是否落在气泡上
     * @param recyclerView 内容列表视图
     * @param enabled 保存的拦截标记
     */
    public void setRecyclerView(RecyclerView recyclerView, boolean enabled) {
        this.recyclerView = recyclerView;
        this.dispatchEnabled = enabled;

        if (recyclerView == null) {
            throw new IllegalArgumentException("recyclerView can not be null");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;

        if (recyclerView == null) {
            handled = super.dispatchTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    bubbleTouched = false;
                    break;

                case MotionEvent.ACTION_DOWN:
                    int downY = (int) event.getY();
                    int downX = (int) event.getX();
                    // findChildViewUnder returns null when the touch misses every item, and the
                    // instanceof test then skips the lookup, leaving bubbleTouched false from the
                    // last UP or CANCEL.
                    View view = recyclerView.findChildViewUnder(downX, downY);
                    if (view instanceof ViewGroup) {
                        int left = view.getLeft();
                        int top = view.getTop();
                        View child = view.findViewById(R.id.rl_news_layout);
                        if (child != null) {
                            BubbleView bubbleView = child.findViewById(R.id.bubble_view);
                            // Bubble bounds are built in list coordinates by adding the item's and
                            // the news layout's left and top; for example, item top 300, layout
                            // top 10 and bubble top 20 give a bubble top of 330.
                            bubbleTouched = isPointInView(bubbleView, left + child.getLeft(), top + child.getTop(), downX, downY);
                        }
                    }
                    break;

                default:
                    break;
            }

            System.out.println(bubbleTouched);
            // A bubble touch goes to dispatchTouchEventSupper instead of the overridden base
            // dispatch, which keeps the pull-to-refresh handling out of that gesture.
            handled = bubbleTouched ? dispatchTouchEventSupper(event) : super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * 判断点是否在视图内部
     * @param view 目标视图
     * @param offsetLeft 目标视图左侧偏移
     * @param offsetTop 目标视图顶部偏移
     * @param pointX 点坐标X
     * @param pointY 点坐标Y
     */
    private boolean isPointInView(View view, int offsetLeft, int offsetTop, int pointX, int pointY) {
        // Edges are inclusive and the view must be clickable; with a top of 330 and a measured
        // height of 40, any pointY from 330 to 370 counts as inside.
        int left = view.getLeft() + offsetLeft;
        int top = view.getTop() + offsetTop;
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        return view.isClickable() && pointY >= top && pointY <= bottom && pointX >= left && pointX <= right;
    }
}
