/*
 * Spreads fixed gaps across a RecyclerView's cells by computing each item's offsets from its
 * column and span under the current layout manager. Grid and staggered-grid managers supply the
 * span count, span size and column. Any other manager is treated as a single column. Horizontal
 * gaps are split so every column loses the same total width.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps between the cells of a list or grid: a horizontal gap between columns and a vertical
 * gap between rows, and the same gaps at the outer edges when includeEdge is set.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    /**
     * The layout manager argument is not stored, because spans are read from the RecyclerView's
     * own manager on each pass.
     */
    public SpacingDecoration(GridLayoutManager layoutManager, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    /** Gaps of 8dp between rows and columns, none at the edges. */
    public SpacingDecoration(Context context) {
        int gap = Math.round(8 * context.getResources().getDisplayMetrics().density);
        this.horizontalSpacing = gap;
        this.verticalSpacing = gap;
        this.includeEdge = false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        int spanSize = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            spanSize = grid.getSpanSizeLookup().getSpanSize(position);
            column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            column = lp.getSpanIndex();
            spanSize = lp.isFullSpan() ? spanCount : 1;
        }
        // An item is in the first row when it is among the first spanCount positions and its
        // column equals its position. For example, with 3 columns, items 0, 1 and 2 sit in columns
        // 0, 1 and 2.
        boolean firstRow = position < spanCount && column == position;
        if (spanSize >= spanCount) {
            // a row across all columns
            outRect.left = includeEdge ? horizontalSpacing : 0;
            outRect.right = includeEdge ? horizontalSpacing : 0;
        } else if (includeEdge) {
            // With edges, a spacing of 12 and 3 columns give left/right offsets of 12/4, 8/8 and
            // 4/12. Outer edges and inner gaps all get 12.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
        } else {
            // Without edges, a spacing of 12 and 3 columns give 0/8, 4/4 and 8/0. Each
            // neighbouring pair sums to 12, and every cell loses 8.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        }
        if (includeEdge) {
            if (firstRow) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else if (!firstRow) {
            outRect.top = verticalSpacing;
        }
    }
}
