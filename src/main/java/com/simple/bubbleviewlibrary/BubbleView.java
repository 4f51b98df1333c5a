/*
 * Draws a circle with centred text, sized from the text, and lets the user drag it. Touch handling
 * stores the finger's travel since the press as an offset from the circle's resting centre. Touch
 * handling and burst() share the bursting flag: while it is set, touches are refused and onDraw
 * paints only the particles. burst() replaces the circle with BubbleParticle.defaultCount
 * particles that a ValueAnimator drives for 300 ms. Its end listener resets the state before
 * calling OnAnimationEndListener, so the listener sees an empty bubble back at rest. onSizeChanged
 * must have run for BubbleState to hold the real radius and centre.
 */
package com.simple.bubbleviewlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread-count bubble: a colored circle with the count in it. Dragged farther than four radii and
 * let go, it bursts into particles, clears its text and then tells its OnAnimationEndListener; let
 * go nearer, it springs back.
 */
public class BubbleView extends View {

    public interface OnAnimationEndListener {
        void onAnimationEnd(BubbleView view);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BubbleOffset offset = new BubbleOffset();
    private final List<BubbleParticle> particles = new ArrayList<>();
    /**
     * A zero-size placeholder until onSizeChanged supplies the radius and centre from the laid-out
     * size.
     */
    private BubbleState bubble = new BubbleState(0, 0, 0);
    private String text = "";
    /**
     * Screen coordinates of the press; ACTION_MOVE subtracts them, so the offset is the total
     * travel since ACTION_DOWN rather than a per-move step.
     */
    private float downX;
    private float downY;
    private boolean bursting;
    private OnAnimationEndListener onAnimationEndListener;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setText(String text) {
        // null is stored as "", so measureText and drawText are never handed null.
        this.text = text == null ? "" : text;
        // A new layout is requested because the measured size depends on the text's width.
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.onAnimationEndListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for the text with a margin of half the text height all round.
        int size = (int) Math.ceil(Math.max(textPaint.measureText(text), textPaint.getTextSize()) + textPaint.getTextSize());
        // The text box is at least square, then grows by one text height. With a 22 px text size
        // and a 30 px wide text, size = ceil(30 + 22) = 52. A single digit narrower than 22 px
        // still gives 44.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is half the shorter side and the centre is the middle of the view, so the
        // circle fits even when the parent made the view non-square.
        bubble = new BubbleState(Math.min(w, h) / 2f, w / 2f, h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bursting) {
            for (BubbleParticle particle : particles) {
                // The radius is clamped at 0, so a negative size-times-scale product never reaches
                // drawCircle.
                canvas.drawCircle(particle.x, particle.y, Math.max(0, particle.size * particle.scale), circlePaint);
            }
            return;
        }
        float x = bubble.getPosX() + offset.offsetX;
        float y = bubble.getPosY() + offset.offsetY;
        canvas.drawCircle(x, y, bubble.getSize(), circlePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Moving the baseline by half of (ascent + descent) centres the glyphs vertically on y.
        // Ascent is negative, so ascent -20 and descent 5 put the baseline 7.5 px below the
        // centre.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bursting) {
            // Returns false, so a touch that starts during the burst is not consumed and the view
            // gets no further events of that gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The list must not scroll or refresh while the bubble is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset.setOffset(event.getRawX() - downX, event.getRawY() - downY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // The distance is measured from the resting centre. With a 22 px radius, the
                // release must be more than 88 px away for the bubble to burst.
                float distance = (float) Math.hypot(offset.offsetX, offset.offsetY);
                // ACTION_CANCEL, for example when the parent takes over the gesture, always
                // springs back, even when the bubble was dragged far enough.
                if (event.getAction() == MotionEvent.ACTION_UP && distance > bubble.getSize() * 4) {
                    burst();
                } else {
                    // The spring-back is immediate; the circle is redrawn at its resting centre
                    // with no animation.
                    offset.setOffset(0, 0);
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void burst() {
        bursting = true;
        particles.clear();
        for (int i = 0; i < BubbleParticle.defaultCount; i++) {
            // Every particle starts at the bubble's dragged position with half the bubble's radius
            // and receives its own index i.
            particles.add(new BubbleParticle(bubble.getPosX() + offset.offsetX, bubble.getPosY() + offset.offsetY,
                    bubble.getSize() / 2, i));
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                for (BubbleParticle particle : particles) {
                    // The view size is passed with lower bounds of 1 and 2, so BubbleParticle
                    // never receives a zero width or height.
                    particle.update(ratio, Math.max(1, getWidth()), Math.max(2, getHeight()));
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Everything is cleared before the listener runs, so the listener may set a new
                // text at once. Setting text to "" here does not request a layout, so the measured
                // size stays that of the old text until something else triggers one.
                bursting = false;
                particles.clear();
                text = "";
                offset.setOffset(0, 0);
                invalidate();
                if (onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd(BubbleView.this);
                }
            }
        });
        animator.start();
    }
}
