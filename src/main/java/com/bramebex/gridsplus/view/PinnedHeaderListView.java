/*
 * Draws one extra header view over the list's rows, outside the normal children. setAdapter
 * inflates the header only when the adapter implements PinnedHeaderAdapter; onMeasure and onLayout
 * size it and put it at the top. configureHeaderView then asks the adapter for the state of the
 * first visible row, lets the adapter fill the header, and moves it. headerVisible carries that
 * result to dispatchDraw, which paints the header last so it sits above the rows.
 */
package com.bramebex.gridsplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramebex.gridsplus.R;

/**
 * ListView that keeps the current section's title pinned at its top. The adapter fills the header
 * (a view holding R.id.tv_group_title) and says per row whether it shows; the adapter's onScroll
 * calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private PinnedHeaderAdapter pinnedAdapter;
    private View headerView;
    private boolean headerVisible;
    /**
     * Measured size of the header, reused each time it is placed.
     */
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PinnedHeaderAdapter) {
            pinnedAdapter = (PinnedHeaderAdapter) adapter;
            // The list is passed only for layout params; false keeps the header out of the list's
            // children, so the list never recycles or lays it out.
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.pinned_header, this, false);
            requestLayout();
        } else {
            pinnedAdapter = null;
            // Clearing both makes every other method skip the header for a plain adapter.
            headerView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // measureChild applies the header's layout params against the list's specs and
            // padding.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // Re-placed after every layout, since layout can move the rows beneath it.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Places the header for the first visible row: hidden (state 0), at the top (1), or pushed up
     * by the next section's first row (2).
     */
    public void configureHeaderView(int position) {
        if (headerView == null) {
            return;
        }
        switch (pinnedAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                pinnedAdapter.configurePinnedHeader(headerView, position, 255);
                // The header is laid out again only when it moved, which saves layout work on each
                // scroll step.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no child yet, bottom equals the header height, so y is 0 and the header
                // shows fully.
                int bottom = firstView == null ? headerHeight : firstView.getBottom();
                // The header moves up by as much as the first row's bottom falls short of its
                // height: a 60 px header and a bottom at 45 give y = -15.
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                // The header fades as it moves: 255 * 45 / 60 = 191 in that case; a zero height
                // would divide by zero, so it stays opaque.
                int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
                pinnedAdapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        // Redraws so dispatchDraw paints or drops the header.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // drawChild paints the header after the rows, on top of them, even though it is not a
            // child of the list.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
