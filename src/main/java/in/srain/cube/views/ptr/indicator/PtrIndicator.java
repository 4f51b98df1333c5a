/*
 * Tracks the vertical pull position of a pull-to-refresh container in pixels and answers threshold
 * questions about it. The container reports touches in order: onPressDown, repeated onMove, then
 * onRelease. onMove turns each finger step into an offset, with Y divided by resistance; the
 * caller reads the offset and applies a new position through setCurrentPos. Each setCurrentPos
 * keeps the previous value in lastPos, so the "just left" and "crossed" checks compare the last
 * two positions. offsetToRefresh and offsetToLoadMore are the header and footer heights times a
 * ratio, recomputed whenever a height or the ratio changes.
 */
package in.srain.cube.views.ptr.indicator;

import android.graphics.PointF;

/**
 * Position for scrolling
 *
 */
public class PtrIndicator {

    /**
     * header height
     */
    private int headerHeight;
    /**
     * footer height
     */
    private int footerHeight;

    /**
     * previous position.
     */
    private int lastPos = 0;
    /**
     * current position.
     */
    private int currentPos = 0;
    /**
     * Scaled Header Height, using in pull to refresh state change
     */
    protected int offsetToRefresh = 0;
    /**
     * Scaled Footer Height
     */
    protected int offsetToLoadMore = 0;
    /**
     * last touch point
     */
    private PointF ptLastMove = new PointF();
    /**
     * last offset
     */
    private float offsetX;
    /**
     * offsetY is already divided by resistance; offsetX is the raw finger step.
     */
    private float offsetY;
    /**
     * position when pressed
     */
    private int pressedPos = 0;
    /**
     * is under touch
     */
    private boolean underTouch = false;
    /**
     * enable pull to refresh
     */
    private boolean pullToRefreshEnabled = true;
    /**
     * The position Ratio where to refresh
     */
    private float ratioOfHeaderHeightToRefresh = 1.2f;

    /**
     * resistance applied to vertical moves
     */
    private float resistance = 3.0f;
    /**
     * refresh height override, negative when unset
     */
    private int offsetToKeepHeaderWhileLoading = -1;

    /**
     * saved position
     */
    private int refreshCompleteY = 0;

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void onRelease() {
        underTouch = false;
    }

    public void onUIRefreshComplete() {
        // Saves the position where the refresh finished, so goDownOrUp can later compare the
        // current position against it.
        refreshCompleteY = currentPos;
    }

    public boolean goDownOrUp() {
        // True at or beyond the saved position. Both values start at 0, so this is true before any
        // refresh completes.
        return currentPos >= refreshCompleteY;
    }

    protected void processOnMove(float x, float y, float offsetX, float offsetY) {
        // With the default resistance of 3, a 30 px finger step becomes a 10 px offset; X passes
        // through unchanged. Subclasses can override this mapping.
        offsetY = offsetY / resistance;
        setOffset(offsetX, offsetY);
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
        // Both casts truncate: a header of 100 with ratio 1.25 gives 125, and a header of 50 gives
        // 62.
        offsetToRefresh = (int) (headerHeight * ratioOfHeaderHeightToRefresh);
        offsetToLoadMore = (int) (footerHeight * ratioOfHeaderHeightToRefresh);
    }

    public float getRatioOfHeaderHeightToRefresh() {
        return ratioOfHeaderHeightToRefresh;
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public void setOffsetToRefresh(int height) {
        // The ratio becomes header height divided by the given height, so a header of 100 and a
        // height of 125 give 0.8. Both offsets get the same height here, but a later
        // setHeaderHeight or setFooterHeight recomputes them from that ratio.
        ratioOfHeaderHeightToRefresh = headerHeight * 1.0f / height;
        offsetToRefresh = height;
        offsetToLoadMore = height;
    }

    public void onPressDown(float x, float y) {
        underTouch = true;
        // Remembers the position at the press, so hasMovedAfterPressedDown can tell whether this
        // gesture has moved the content.
        pressedPos = currentPos;
        ptLastMove.set(x, y);
    }

    public final void onMove(float x, float y) {
        // The step is measured from the previous touch point, not from the press point. ptLastMove
        // is updated only after processOnMove, so an override still sees the old point.
        float offsetX = x - ptLastMove.x;
        float offsetY = y - ptLastMove.y;
        processOnMove(x, y, offsetX, offsetY);
        ptLastMove.set(x, y);
    }

    protected void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getLastPosY() {
        return lastPos;
    }

    public int getCurrentPosY() {
        return currentPos;
    }

    public final void setCurrentPos(int current) {
        // lastPos takes the old value before currentPos changes, so onUpdatePos and the "just"
        // checks see both positions.
        lastPos = currentPos;
        currentPos = current;
        onUpdatePos(current, lastPos);
    }

    /**
     * Empty here; subclasses can use it to react to every position change.
     */
    protected void onUpdatePos(int current, int last) {

    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        updateHeight();
    }

    public void setFooterHeight(int height) {
        footerHeight = height;
        updateHeight();
    }

    protected void updateHeight() {
        // Values truncate toward zero: at the default ratio 1.2, a header of 100 gives 120 and a
        // footer of 0 gives 0.
        offsetToRefresh = (int) (ratioOfHeaderHeightToRefresh * headerHeight);
        offsetToLoadMore = (int) (ratioOfHeaderHeightToRefresh * footerHeight);
    }

    public void convertFrom(PtrIndicator other) {
        // Copies only the positions and the header height. Thresholds, footer height, offsets and
        // touch state stay this object's own and are not recomputed.
        currentPos = other.currentPos;
        lastPos = other.lastPos;
        headerHeight = other.headerHeight;
    }

    public boolean hasLeftStartPosition() {
        return currentPos > 0;
    }

    public boolean hasJustLeftStartPosition() {
        // True only on the first update that leaves 0; after it, lastPos is no longer 0.
        return lastPos == 0 && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        return lastPos != 0 && isInStartPosition();
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= getOffsetToRefresh();
    }

    public boolean hasMovedAfterPressedDown() {
        return currentPos != pressedPos;
    }

    public boolean isInStartPosition() {
        return currentPos == 0;
    }

    public boolean crossRefreshLineFromTopToBottom() {
        // True only on the update that crosses the line downward: with a threshold of 120, last
        // 110 and current 125 give true, and the next update gives false.
        return (lastPos < getOffsetToRefresh()) && (currentPos >= getOffsetToRefresh());
    }

    public boolean hasJustReachedHeaderHeightFromTopToBottom() {
        return lastPos < headerHeight && currentPos >= headerHeight;
    }

    public boolean isOverOffsetToKeepHeaderWhileLoading() {
        // The comparison is strict: with a header of 100 and no override, the position must exceed
        // 100.
        return currentPos > getOffsetToKeepHeaderWhileLoading();
    }

    public void setOffsetToKeepHeaderWhileLoading(int pos) {
        offsetToKeepHeaderWhileLoading = pos;
    }

    public int getOffsetToKeepHeaderWhileLoading() {
        // A negative value means unset, and the default -1 falls back to the header height; 0 is a
        // valid override.
        return offsetToKeepHeaderWhileLoading >= 0 ? offsetToKeepHeaderWhileLoading : headerHeight;
    }

    public boolean isAlreadyHere(int position) {
        return currentPos == position;
    }

    public boolean willOverTop(int pos) {
        // A position below 0 would move the content above its start.
        return pos < 0;
    }

    public float getCurrentPercent() {
        // Before a header height is known, the result is 0 rather than a float division by zero.
        // Otherwise a position of 60 with a header of 120 gives 0.5, and pulls past the header
        // give values above 1.
        if (headerHeight == 0) return 0f;
        return currentPos * 1f / headerHeight;
    }
}
