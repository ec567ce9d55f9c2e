package adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.LoadMoreBinder;
import app.adapter.SubtitleBinder;
import app.holder.LoadMoreViewHolder;
import app.holder.SubtitleViewHolder;
import app.model.BaseModel;
import app.special.SpecialCategory;
import app.viewholder.ClickableViewHolder;
import cn.melrenia.qjm.R;

/**
 * The rows of a topic page: each category is a title row, its posts, and a "more" row that loads
 * the category's next page in place. The title and "more" rows span all columns of a grid.
 */
public class ContentAdapter extends ListAdapter<BaseModel> {
    private boolean animationEnabled = true;
    private RecyclerView.LayoutManager layoutManager;

    public ContentAdapter() {
        super();
        registerItemView(R.layout.special_listitem_catalogname_item, SubtitleViewHolder::new, SubtitleBinder::new);
        registerItemView(R.layout.special_listitem_loadmore_item, LoadMoreViewHolder::new, LoadMoreBinder::new);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /** The layout manager the list uses; title and "more" rows take a whole line of a grid. */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Category rows (title or "more") take every column, posts take one: with a
                    // 2-column grid a title row has span size 2.
                    return isCategoryRow(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean isCategoryRow(int position) {
        // Positions outside the list count as post rows instead of throwing, so the span lookup
        // may be asked about any position.
        return position >= 0 && position < items.size() && items.get(position) instanceof SpecialCategory;
    }

    /**
     * A category gives two rows, its title first and its "more" row last, so the even ones among
     * the category rows are titles.
     */
    private boolean isCategoryTitle(int position) {
        // Counts the category rows before this one, so the cost grows with the position. For rows
        // [cat, post, cat, cat, post, cat], position 2 has one before it (a "more" row) and
        // position 3 has two (a title).
        int count = 0;
        for (int i = 0; i < position; i++) {
            if (items.get(i) instanceof SpecialCategory) {
                count++;
            }
        }
        return count % 2 == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isCategoryRow(position)) {
            return isCategoryTitle(position) ? R.layout.special_listitem_catalogname_item : R.layout.special_listitem_loadmore_item;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // title and "more" rows of one category share its id
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A staggered grid has no span lookup, so full span is set on each bind. It is also set
        // back to false for post rows because holders are reused.
        if (layoutManager instanceof StaggeredGridLayoutManager
                && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(isCategoryRow(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The animator is only dropped here. Changing the flag after the list is attached has no
        // effect until it is attached again, and turning it back on does not restore an animator.
        if (!animationEnabled) {
            recyclerView.setItemAnimator(null);
        }
    }
}
