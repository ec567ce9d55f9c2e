/*
 * Moves the content by a pixel offset that touch drags, animations and refresh states set, and
 * places the header, content and footer from that offset on each layout pass. A drag starts past
 * the touch slop, and only where the scroll target cannot scroll further that way. Each move adds
 * the finger delta divided by the resistance to the offset, and setOffset reports the new position
 * to the header or footer. Letting go past the header's or footer's height starts a refresh or
 * load-more; otherwise the offset animates back. refreshComplete, at once or later through the
 * main-thread handler, returns the layout to idle and animates the offset to zero. A view-tree
 * scroll listener can also start a load-more when the content reaches its end.
 */
package me.dkzwm.widget.srl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served here): a container holding one
 * content view with an optional header and footer. Pulling the content down past the header's
 * height (or {@link #autoRefresh()}) starts a refresh; pulling it up past the footer's height, or
 * scrolling the content to its end with auto load-more on, starts a load-more. Both call the
 * {@link OnRefreshListener} and last until {@link #refreshComplete()}.
 */
public class SmoothRefreshLayout extends ViewGroup {

    /** Called when a refresh or a load-more starts. */
    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING_MORE = 2;
    private static final float DEFAULT_RESISTANCE = 1.65f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private IRefreshView headerView;
    private IRefreshView footerView;
    private View scrollTargetView;
    private OnRefreshListener refreshListener;

    private boolean enableInterceptEventWhileLoading;
    private boolean disableWhenAnotherDirectionMove;
    private boolean enableAutoLoadMore;
    private boolean disableLoadMoreWhenContentNotFull;
    private boolean disableRefresh;
    private boolean disablePerformRefresh;
    private boolean disableLoadMore;
    private boolean disablePerformLoadMore;
    private boolean enablePullToRefresh;
    private boolean enablePinRefreshViewWhileLoading;
    private float resistanceOfHeader = DEFAULT_RESISTANCE;
    private float resistanceOfFooter = DEFAULT_RESISTANCE;

    private int state = STATE_IDLE;
    /** Content offset in pixels: positive shows the header, negative the footer. */
    private int offset;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;
    private ValueAnimator animator;
    private Runnable pendingComplete;

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = this::onContentScrolled;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- configuration ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public IRefreshView getHeaderView() {
        return headerView;
    }

    public void setHeaderView(IRefreshView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            attachRefreshView(header.getView());
        }
    }

    public void setFooterView(IRefreshView footer) {
        if (footerView != null) {
            removeView(footerView.getView());
        }
        footerView = footer;
        if (footer != null) {
            attachRefreshView(footer.getView());
        }
    }

    /** The view whose scroll position decides whether a pull may start (default: the content). */
    public void setScrollTargetView(View view) {
        scrollTargetView = view;
    }

    /** While refreshing or loading, touches are kept from the content. */
    public void setEnableInterceptEventWhileLoading(boolean enable) {
        enableInterceptEventWhileLoading = enable;
    }

    /** A mostly horizontal move does not start a pull. */
    public void setDisableWhenAnotherDirectionMove(boolean disable) {
        disableWhenAnotherDirectionMove = disable;
    }

    /** Scrolling the content to its end starts a load-more. */
    public void setEnableAutoLoadMore(boolean enable) {
        enableAutoLoadMore = enable;
    }

    /** This layout starts a refresh only from a pull or {@link #autoRefresh()}: nothing to switch. */
    public void setEnableAutoRefresh(boolean enable) {
    }

    /** Content shorter than the layout does not load more by itself. */
    public void setDisableLoadMoreWhenContentNotFull(boolean disable) {
        disableLoadMoreWhenContentNotFull = disable;
    }

    /** No refresh at all: the header cannot be pulled. */
    public void setDisableRefresh(boolean disable) {
        disableRefresh = disable;
    }

    /** The header can be pulled, but letting go does not start a refresh. */
    public void setDisablePerformRefresh(boolean disable) {
        disablePerformRefresh = disable;
    }

    /** No load-more at all: the footer cannot be pulled. */
    public void setDisableLoadMore(boolean disable) {
        disableLoadMore = disable;
    }

    /** The footer can be pulled, but letting go does not start a load-more. */
    public void setDisablePerformLoadMore(boolean disable) {
        disablePerformLoadMore = disable;
    }

    /** The refresh starts as soon as the pull passes the header's height, before letting go. */
    public void setEnablePullToRefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    /** While refreshing, the header stays over the top of the content, which goes back in place. */
    public void setEnablePinRefreshViewWhileLoading(boolean enable) {
        enablePinRefreshViewWhileLoading = enable;
    }

    /** Finger distance per pixel of header movement. */
    public void setResistanceOfHeader(float resistance) {
        resistanceOfHeader = resistance > 0 ? resistance : DEFAULT_RESISTANCE;
    }

    /** This layout draws no over-scroll bounce: nothing to switch. */
    public void setEnableOverScroll(boolean enable) {
    }

    /** This layout starts no refresh from a fling: nothing to switch. */
    public void setEnablePerformFreshWhenFling(boolean enable) {
    }

    // ---- state ----

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public boolean isLoadingMore() {
        return state == STATE_LOADING_MORE;
    }

    /** Shows the header and starts a refresh, as if the user had pulled. */
    public void autoRefresh() {
        if (disableRefresh || state != STATE_IDLE) {
            return;
        }
        cancelPendingComplete();
        if (headerView != null) {
            headerView.onRefreshPrepare(this);
        }
        startRefreshing();
    }

    public void refreshComplete() {
        refreshComplete(true, 0);
    }

    public void refreshComplete(boolean isSuccessful) {
        refreshComplete(isSuccessful, 0);
    }

    /** Ends the refresh or load-more after delayDurationToChangeState milliseconds. */
    public void refreshComplete(final boolean isSuccessful, long delayDurationToChangeState) {
        cancelPendingComplete();
        if (delayDurationToChangeState <= 0) {
            finishLoading(isSuccessful);
        } else {
            pendingComplete = () -> {
                pendingComplete = null;
                finishLoading(isSuccessful);
            };
            handler.postDelayed(pendingComplete, delayDurationToChangeState);
        }
    }

    private void cancelPendingComplete() {
        if (pendingComplete != null) {
            handler.removeCallbacks(pendingComplete);
            pendingComplete = null;
        }
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        if (headerView != null) {
            headerView.onRefreshBegin(this);
        }
        animateOffsetTo(targetOffset());
        if (!disablePerformRefresh && refreshListener != null) {
            refreshListener.onRefreshing();
        }
    }

    private void startLoadingMore() {
        state = STATE_LOADING_MORE;
        if (footerView != null) {
            footerView.onRefreshBegin(this);
        }
        animateOffsetTo(targetOffset());
        if (!disablePerformLoadMore && refreshListener != null) {
            refreshListener.onLoadingMore();
        }
    }

    private void finishLoading(boolean isSuccessful) {
        int finished = state;
        state = STATE_IDLE;
        if (finished == STATE_REFRESHING && headerView != null) {
            headerView.onRefreshComplete(this, isSuccessful);
        } else if (finished == STATE_LOADING_MORE && footerView != null) {
            footerView.onRefreshComplete(this, isSuccessful);
        }
        if (!dragging) {
            animateOffsetTo(0);
        }
    }

    // ---- layout ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header or footer written in the layout file is taken up as such
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IRefreshView) {
                IRefreshView view = (IRefreshView) child;
                if (view.getType() == IRefreshView.TYPE_FOOTER && footerView == null) {
                    footerView = view;
                } else if (view.getType() == IRefreshView.TYPE_HEADER && headerView == null) {
                    headerView = view;
                }
            }
        }
    }

    private void attachRefreshView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(view, lp);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((headerView == null || child != headerView.getView())
                    && (footerView == null || child != footerView.getView())) {
                return child;
            }
        }
        return null;
    }

    private View getScrollTarget() {
        return scrollTargetView != null ? scrollTargetView : getContentView();
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return footerView == null ? 0 : footerView.getView().getMeasuredHeight();
    }

    private int targetOffset() {
        if (state == STATE_REFRESHING) {
            return enablePinRefreshViewWhileLoading ? 0 : headerHeight();
        }
        if (state == STATE_LOADING_MORE) {
            return -footerHeight();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        View content = getContentView();
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == content) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            } else {
                LayoutParams lp = child.getLayoutParams();
                int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
                int hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
                child.measure(ws, hs);
            }
        }
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!dragging && (animator == null || !animator.isRunning())) {
            // The header's height may only be known now (a refresh started before the first layout)
            offset = targetOffset();
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getContentView();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + offset;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (headerView != null) {
            View header = headerView.getView();
            int bottom = state == STATE_REFRESHING && enablePinRefreshViewWhileLoading
                    ? top + header.getMeasuredHeight() : top + offset;
            header.layout(left, bottom - header.getMeasuredHeight(), left + header.getMeasuredWidth(), bottom);
        }
        if (footerView != null) {
            View footer = footerView.getView();
            int ft = getMeasuredHeight() - getPaddingBottom() + offset;
            footer.layout(left, ft, left + footer.getMeasuredWidth(), ft + footer.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- offset ----

    private void setOffset(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        if (headerView != null && offset >= 0) {
            headerView.onPositionChanged(this, offset, headerHeight());
        }
        if (footerView != null && offset <= 0) {
            footerView.onPositionChanged(this, -offset, footerHeight());
        }
        if (offset == 0 && state == STATE_IDLE) {
            if (headerView != null) {
                headerView.onReset(this);
            }
            if (footerView != null) {
                footerView.onReset(this);
            }
        }
        requestLayout();
        invalidate();
    }

    private void animateOffsetTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target == offset) {
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }

    // ---- touch ----

    private boolean canPullDown() {
        View target = getScrollTarget();
        return !disableRefresh && state == STATE_IDLE && headerView != null
                && (target == null || !target.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View target = getScrollTarget();
        return !disableLoadMore && state == STATE_IDLE && footerView != null
                && (target == null || !target.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enableInterceptEventWhileLoading && state != STATE_IDLE) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop
                        && !(disableWhenAnotherDirectionMove && Math.abs(dx) > Math.abs(dy))
                        && (dy > 0 ? canPullDown() : canPullUp())) {
                    startDrag(ev.getY(), dy > 0);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(float y, boolean down) {
        dragging = true;
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
        IRefreshView view = down ? headerView : footerView;
        if (view != null) {
            view.onRefreshPrepare(this);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enableInterceptEventWhileLoading && state != STATE_IDLE) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && (dy > 0 ? canPullDown() : canPullUp())) {
                        startDrag(ev.getY(), dy > 0);
                    }
                    return true;
                }
                float delta = ev.getY() - lastY;
                lastY = ev.getY();
                float resistance = offset > 0 || (offset == 0 && delta > 0) ? resistanceOfHeader : resistanceOfFooter;
                int next = offset + Math.round(delta / resistance);
                if (headerView == null || disableRefresh) {
                    next = Math.min(next, 0);
                }
                if (footerView == null || disableLoadMore) {
                    next = Math.max(next, 0);
                }
                setOffset(next);
                if (enablePullToRefresh && state == STATE_IDLE && headerHeight() > 0 && offset >= headerHeight()) {
                    dragging = false;
                    startRefreshing();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (state == STATE_IDLE && offset > 0 && headerHeight() > 0 && offset >= headerHeight()) {
            startRefreshing();
        } else if (state == STATE_IDLE && offset < 0 && footerHeight() > 0 && -offset >= footerHeight()) {
            startLoadingMore();
        } else {
            animateOffsetTo(targetOffset());
        }
    }

    // ---- auto load-more on content scroll ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        cancelPendingComplete();
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void onContentScrolled() {
        View target = getScrollTarget();
        if (target == null || state != STATE_IDLE || dragging) {
            return;
        }
        boolean atEnd = !target.canScrollVertically(1);
        boolean atTop = !target.canScrollVertically(-1);
        if (enableAutoLoadMore && !disableLoadMore && atEnd
                && !(disableLoadMoreWhenContentNotFull && atTop)) {
            startLoadingMore();
        }
    }
}
