// Stands for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.SimpleClickListener):
// a RecyclerView item-touch listener turning a tap into an item click or, on a child registered
// with BaseViewHolder.addOnClickListener, an item-child click.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private View downChild;
    private float downX, downY;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downChild = rv.findChildViewUnder(e.getX(), e.getY());
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
                    downChild = null;
                }
                break;
            // A press held for any length still counts as a tap here, whereas the library's
            // gesture detector turns a long hold into a long click, a callback this stub lacks.
            case MotionEvent.ACTION_UP:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && child == downChild) {
                    dispatchTap(rv, child, e.getX(), e.getY());
                }
                downChild = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                downChild = null;
                break;
        }
        return false;
    }

    private void dispatchTap(RecyclerView rv, View child, float x, float y) {
        RecyclerView.ViewHolder vh = rv.getChildViewHolder(child);
        int position = vh.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        if (vh instanceof BaseViewHolder) {
            for (Integer id : ((BaseViewHolder) vh).getChildClickViewIds()) {
                View target = child.findViewById(id);
                if (target != null && target.isShown() && contains(child, target, x - child.getLeft(), y - child.getTop())) {
                    onItemChildClick(adapter, target, position);
                    return;
                }
            }
        }
        onItemClick(adapter, child, position);
    }

    /** Whether (x, y), in the item's coordinates, falls on target, a descendant of item. */
    private static boolean contains(View item, View target, float x, float y) {
        int left = 0, top = 0;
        View v = target;
        while (v != item && v != null) {
            left += v.getLeft() - v.getScrollX();
            top += v.getTop() - v.getScrollY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        Rect rect = new Rect(left, top, left + target.getWidth(), top + target.getHeight());
        return rect.contains((int) x, (int) y);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
