/*
 * A RecyclerView that intercepts a drag only after the finger has moved past the touch slop along
 * an axis the layout manager can scroll, so a nested view keeps gestures that run mainly across
 * the list's direction. Each down event records the pointer id and position, and each move is
 * compared against them; setScrollingTouchSlop keeps the local slop in step with RecyclerView's
 * own.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pixels a pointer must move before interception; set from the default slop and updated by
     * setScrollingTouchSlop.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * Pointer whose moves are measured; -1 until the first down.
     */
    private int activePointerId = -1;

    /**
     * Origin of the current measurement, in whole pixels.
     */
    private int lastDownX;

    private int lastDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel:
                // 12.6 becomes 13, 12.4 becomes 12.
                lastDownX = (int)(e.getX() + 0.5f);
                lastDownY = (int)(e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly pressed finger becomes the tracked pointer, and its position the new
                // origin.
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                lastDownX = (int)(MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                lastDownY = (int)(MotionEventCompat.getY(e, pointerIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // A move that no longer contains the tracked pointer, such as after it has gone
                // up, is never intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int)(MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int)(MotionEventCompat.getY(e, index) + 0.5f);

                boolean canScroll = false;
                // Once RecyclerView is already dragging, its own logic decides.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastDownX;
                    final int dy = y - lastDownY;
                    final boolean canScrollHorizontally =
                            getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically =
                            getLayoutManager().canScrollVertically();
                    // An axis qualifies when the layout scrolls along it, the move along it is
                    // over the slop, and it is at least as long as the other or the other axis
                    // also scrolls. Example for a vertical list with slop 8: dx 20, dy 6 is not
                    // intercepted, while dx 5, dy 12 is.
                    canScroll = canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)
                            || canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally);
                } else {
                    return super.onInterceptTouchEvent(e);
                }
                if (canScroll) {
                    return super.onInterceptTouchEvent(e);
                }
                // Moves under the slop, or along an axis the layout cannot scroll, stay with the
                // children.
                return false;
            }
            default:
                // Up, cancel and other actions go to RecyclerView unchanged.
                return super.onInterceptTouchEvent(e);
        }
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // super runs first so RecyclerView's own slop changes too; any value other than the two
        // constants leaves touchSlop as it was.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }
}
