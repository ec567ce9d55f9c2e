package exposure;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import exposure.config.ExposureConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Watches the rows of a list for a view with a given id that is wholly on screen, and reports
 * such rows to the handler of its {@link ExposureConfig} each time the list comes to rest or
 * {@link #refresh()} is called.
 */
public class ExposureHelper {
    private RecyclerView recyclerView;
    private int targetViewId;
    private boolean firstOnly;
    /**
     * The config is kept across binds; each setup fills in the same object.
     */
    private final ExposureConfig config = new ExposureConfig();
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            // Rows are reported only when scrolling stops, not while it goes on.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                refresh();
            }
        }
    };

    /**
     * @param targetViewId the view of a row that must be in sight
     * @param firstOnly    report only the first such row (true) or every one (false)
     * @param setup        fills in the config, e.g. its exposure handler
     */
    public void bind(RecyclerView recyclerView, int targetViewId, boolean firstOnly, Function1<ExposureConfig, Unit> setup) {
        // Rebinding moves the scroll listener to the new list, so one helper watches one list at a
        // time.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.targetViewId = targetViewId;
        this.firstOnly = firstOnly;
        if (setup != null) {
            // setup runs before the listener is added, so the handler is in place by the first
            // report.
            setup.invoke(config);
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** Reports the rows whose target view is now wholly on screen. */
    public void refresh() {
        // Nothing is reported until bind has run and a handler is set.
        if (recyclerView == null || config.getExposureHandler() == null) {
            return;
        }
        Rect visible = new Rect();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            View target = child.findViewById(targetViewId);
            // A hidden or not yet measured view never counts as seen.
            if (target == null || target.getVisibility() != View.VISIBLE || target.getHeight() == 0) {
                continue;
            }
            // Wholly on screen means the part not clipped by its parents is as tall as the view;
            // width is not checked.
            if (target.getLocalVisibleRect(visible) && visible.height() >= target.getHeight()) {
                int position = recyclerView.getChildAdapterPosition(child);
                // A row with no adapter position, such as one being removed, is skipped.
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                // Rows are visited in child order, and a row still in view is reported again on
                // every refresh.
                config.getExposureHandler().invoke(child, position);
                if (firstOnly) {
                    return;
                }
            }
        }
    }
}
