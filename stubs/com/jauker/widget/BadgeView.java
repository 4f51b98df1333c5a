// Stands for jauker BadgeView 1.x (com.jauker.widget.BadgeView): a small rounded count label put
// over the top-right corner of a target view.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    /**
     * Unlike the library's badge, which sets its count to zero when built and so starts hidden,
     * this one starts visible with empty text and hides only through setBadgeCount.
     */
    public BadgeView(Context context) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding(dip(5), dip(1), dip(5), dip(1));
        setBackground(9, Color.parseColor("#d3321b"));
    }

    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBackground(int dipRadius, int badgeColor) {
        float r = dip(dipRadius);
        ShapeDrawable background = new ShapeDrawable(
                new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        background.getPaint().setColor(badgeColor);
        setBackground(background);
    }

    /** Shows the count; zero or less hides the badge. */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public Integer getBadgeCount() {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Puts the badge over target (wrapping it in a FrameLayout if needed); null removes it. */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            container.addView(target);
            container.addView(this);
        }
    }
}
