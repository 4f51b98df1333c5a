/*
 * Draws a pill-shaped on/off switch and keeps its state in one field that both drawing and clicks
 * read. A released touch goes through performClick, which flips the state, redraws and then
 * notifies the listener with the new value. setChecked only stores the value and redraws, so code
 * that sets the state itself gets no callback. onMeasure asks for 52 by 30 dp unless the parent
 * imposes a size, and onDraw scales the track and knob to whatever size the view was given.
 */
package com.bramebex.gridsplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch. A tap flips it and tells the listener; setChecked only changes the state shown.
 */
public class SlideSwitchView extends View {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(SlideSwitchView view, boolean isChecked);
    }

    private boolean checked;
    private OnSwitchChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setOnChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The state is flipped before the listener runs, so the listener is passed the new value
        // and getChecked inside the callback agrees with it.
        setChecked(!checked);
        if (listener != null) {
            listener.onSwitchChanged(this, checked);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release counts as a tap, and any ACTION_UP toggles once, even after the finger
        // slid off the view. Returning true for ACTION_DOWN is what keeps the later MOVE and UP
        // events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 the wanted size is 104 by 60 px. resolveSize keeps that size when the
        // spec is UNSPECIFIED, caps it under AT_MOST and replaces it under EXACTLY.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(checked ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xDD, 0xDD, 0xDD));
        // A corner radius of half the height makes both ends fully round, whatever the width.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob's radius is 2 px less than half the height, which leaves a rim of track around
        // it. Its centre sits half a height in from the left end (off) or the right end (on); for
        // 104x60 px, r = 28 and x = 30 or 74.
        float r = h / 2 - 2;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
