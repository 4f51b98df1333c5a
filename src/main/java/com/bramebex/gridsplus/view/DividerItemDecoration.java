/*
 * Draws the theme's list divider drawable between items of a linear RecyclerView and reserves room
 * for it. getItemOffsets adds the drawable's intrinsic height below each item in vertical mode, or
 * its intrinsic width to the right in horizontal mode. onDraw then paints the drawable into that
 * gap for each attached child, following the child's translation.
 */
package com.bramebex.gridsplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /** 是否额外处理最后一个子项的分割线 */
    public boolean drawLastDivider = false;
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public int orientation;
    public Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        loadDivider(context);
        setOrientation(orientation);
    }

    private void loadDivider(Context context) {
        // Reads android.R.attr.listDivider from the context's theme; the TypedArray is recycled
        // straight after the single read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted and anything else throws, so
        // onDraw and getItemOffsets can treat every non-vertical value as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width minus its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The bound is inclusive, so each child index from 0 to childCount-1 gets a divider; when
        // drawLastDivider pushes the index one past the last child, getChildAt yields null and the
        // break ends the loop.
        for (int i = 0; i <= (drawLastDivider ? childCount : childCount - 1); i++) {
            final View child = parent.getChildAt(i);
            if (child == null) {
                break;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and moves with its translationY,
            // so it follows animated items; bottom 120, margin 8, translation 0 and a 2px drawable
            // give bounds 128 to 130.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Here the bound is exclusive, so without drawLastDivider the last child gets no divider.
        for (int i = 0; i < (drawLastDivider ? childCount : childCount - 1); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom or right edge is inset, which matches the space onDraw paints into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
