package me.dkzwm.widget.srl.extra;

import android.view.View;

import androidx.annotation.NonNull;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * Stand-in for SmoothRefreshLayout's IRefreshView (me.dkzwm.widget.srl, not served here): a header
 * (shown above the content when it is pulled down) or footer (below it when pulled up) that
 * SmoothRefreshLayout holds and tells about the pull and the refresh.
 */
public interface IRefreshView {
    int TYPE_HEADER = 0;
    int TYPE_FOOTER = 1;

    /** {@link #TYPE_HEADER} or {@link #TYPE_FOOTER}. */
    int getType();

    /** The view that the layout adds above or below its content. */
    @NonNull
    View getView();

    /** The view is back at rest, out of sight. */
    default void onReset(SmoothRefreshLayout layout) {
    }

    /** A pull has begun. */
    default void onRefreshPrepare(SmoothRefreshLayout layout) {
    }

    /** The refresh (or load-more) has begun. */
    default void onRefreshBegin(SmoothRefreshLayout layout) {
    }

    /** The refresh (or load-more) has ended, with or without success. */
    default void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
    }

    /**
     * The view moved: offset is how far it is shown in pixels, triggerOffset the distance at which
     * letting go starts the refresh.
     */
    default void onPositionChanged(SmoothRefreshLayout layout, int offset, int triggerOffset) {
    }
}
