// Stands for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube.views.ptr.PtrFrameLayout):
// a layout holding a header, the content and a footer; a pull down past the header starts a
// refresh, a pull up past the footer a load-more, per Mode. Positions are tracked by the fork's
// own indicator (in.srain.cube.views.ptr.indicator.PtrIndicator).
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrFrameLayout extends ViewGroup {

    public enum Mode {NONE, REFRESH, LOAD_MORE, BOTH}

    private static final byte STATUS_INIT = 1, STATUS_PREPARE = 2, STATUS_LOADING = 3;

    private final PtrIndicator indicator = new PtrIndicator();
    private Mode mode = Mode.BOTH;
    private PtrHandler handler;
    private View headerView, footerView, content;
    private boolean keepHeaderWhenRefresh = true;
    private byte status = STATUS_INIT;
    /** true while the footer side is pulled (load-more), false for the header side. */
    private boolean footerSide;
    private boolean moving;
    private int footerHeight;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View header) {
        if (headerView != null) removeView(headerView);
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        if (footerView != null) removeView(footerView);
        footerView = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View getContentView() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    content = child;
                    break;
                }
            }
        }
        return content;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setResistance(float resistance) {
        indicator.setResistance(resistance);
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** Ends a refresh or load-more: the header or footer goes back out of sight. */
    public void refreshComplete() {
        // The refresh ends at once here. Ultra Pull-To-Refresh instead waits until loading has
        // lasted its minimum loading time before it completes.
        status = STATUS_INIT;
        onUIRefreshComplete(footerSide);
        moveTo(0);
    }

    /** Hooks for the classic header and footer texts. */
    protected void onUIPositionChange(boolean footer, boolean overOffset, byte state) {
    }

    protected void onUIRefreshBegin(boolean footer) {
    }

    protected void onUIRefreshComplete(boolean footer) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == headerView || child == footerView) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        if (headerView != null) indicator.setHeaderHeight(headerView.getMeasuredHeight());
        if (footerView != null) {
            footerHeight = footerView.getMeasuredHeight();
            indicator.setFooterHeight(footerHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pos = indicator.getCurrentPosY();
        int offset = footerSide ? -pos : pos;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = b - t;
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            headerView.layout(left, top + offset - h, left + headerView.getMeasuredWidth(), top + offset);
        }
        View c = getContentView();
        if (c != null) {
            c.layout(left, top + offset, left + c.getMeasuredWidth(), top + offset + c.getMeasuredHeight());
        }
        if (footerView != null) {
            footerView.layout(left, height + offset, left + footerView.getMeasuredWidth(),
                    height + offset + footerView.getMeasuredHeight());
        }
    }

    public boolean dispatchTouchEventSupper(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View c = getContentView();
        if (!isEnabled() || c == null || handler == null || mode == Mode.NONE) {
            return dispatchTouchEventSupper(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                indicator.onPressDown(e.getX(), e.getY());
                moving = false;
                return dispatchTouchEventSupper(e);
            case MotionEvent.ACTION_MOVE:
                indicator.onMove(e.getX(), e.getY());
                if (status == STATUS_LOADING) {
                    return dispatchTouchEventSupper(e);
                }
                float dy = indicator.getOffsetY();
                int pos = indicator.getCurrentPosY();
                if (pos == 0) {
                    if (dy > 0 && canRefresh(c)) {
                        footerSide = false;
                    } else if (dy < 0 && canLoadMore(c)) {
                        footerSide = true;
                    } else {
                        return dispatchTouchEventSupper(e);
                    }
                }
                int next = (int) (pos + (footerSide ? -dy : dy));
                if (!moving) {
                    moving = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchTouchEventSupper(cancel);
                    cancel.recycle();
                }
                status = STATUS_PREPARE;
                moveTo(Math.max(0, next));
                onUIPositionChange(footerSide, overOffset(), status);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.onRelease();
                if (moving && indicator.getCurrentPosY() > 0) {
                    moving = false;
                    release();
                    return true;
                }
                moving = false;
                return dispatchTouchEventSupper(e);
        }
        return dispatchTouchEventSupper(e);
    }

    private boolean canRefresh(View c) {
        return (mode == Mode.REFRESH || mode == Mode.BOTH) && handler.checkCanDoRefresh(this, c, headerView);
    }

    private boolean canLoadMore(View c) {
        return (mode == Mode.LOAD_MORE || mode == Mode.BOTH) && handler instanceof PtrHandler2
                && ((PtrHandler2) handler).checkCanDoLoadMore(this, c, footerView);
    }

    private boolean overOffset() {
        return footerSide ? indicator.getCurrentPosY() >= (int) (footerHeight * indicator.getRatioOfHeaderHeightToRefresh()) : indicator.isOverOffsetToRefresh();
    }

    private void release() {
        if (status == STATUS_PREPARE && overOffset()) {
            status = STATUS_LOADING;
            int keep = footerSide ? footerHeight : (headerView != null ? headerView.getMeasuredHeight() : 0);
            moveTo(keepHeaderWhenRefresh ? keep : 0);
            onUIRefreshBegin(footerSide);
            if (footerSide) {
                ((PtrHandler2) handler).onLoadMoreBegin(this);
            } else {
                handler.onRefreshBegin(this);
            }
        } else {
            status = STATUS_INIT;
            moveTo(0);
        }
    }

    /**
     * The content jumps straight to the new position, and the layout is redone. In Ultra
     * Pull-To-Refresh, a release or completion instead scrolls back smoothly with a Scroller over
     * its close durations.
     */
    private void moveTo(int pos) {
        indicator.setCurrentPos(pos);
        requestLayout();
    }
}
