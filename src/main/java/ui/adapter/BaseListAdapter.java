/*
 * Base RecyclerView adapter that keeps a list of DataItem rows, a click listener and a set of
 * selected ids, with stable ids switched on. Rows are appended or swapped wholesale through
 * addItems and replaceItems, which report the changed ranges to RecyclerView. Binding is handed to
 * ClickableViewHolder.bindItem. Context, inflater and image loader are filled lazily when the
 * adapter attaches to a RecyclerView, so they are null before that unless set beforehand.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DataItem;
import app.viewholder.ClickableViewHolder;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseListAdapter<T extends DataItem>
        extends RecyclerView.Adapter<ClickableViewHolder>
{
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected OnItemClickListener clickListener;
    protected ImageLoader imageLoader;

    public Set<String> selectedIds;

    /**
     * Keyed by identity rather than equals, so two equal items without a positive id still get
     * distinct stable ids.
     */
    private final Map<T, Long> fallbackIds = new IdentityHashMap<>();
    /**
     * Counts down from -1, so fallback ids never collide with the positive ids taken from items.
     */
    private long nextFallbackId = -1L;

    public interface OnItemClickListener
            extends View.OnClickListener
    {
    }

    public BaseListAdapter() {
        this.items = new ArrayList<>();
        this.clickListener = null;
        this.selectedIds = new HashSet<>();
        this.setHasStableIds(true); // 启用稳定ID
    }

    public void addItems(List<T> newItems) {
        if (this.items == null) return;
        if (newItems == null) return;
        int positionStart = this.items.size();
        this.items.addAll(newItems);
        // Insertion starts at the old size; for example, 5 existing and 3 new items reports
        // positions 5 to 7.
        this.notifyItemRangeInserted(positionStart, newItems.size());
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        // An empty list binds with a null item.
        T item = CommonTextUtils.isCollectionEmpty(this.items) ? null : this.items.get(position);
        holder.bindItem(this.context, this.clickListener, position, item);
    }

    public void replaceItems(List<T> newItems) {
        if (this.items == null) return;
        if (newItems == null) return;
        // Holds the size before clearing: with 10 old and 4 new items this passes (0, 10) to the
        // removal, then (0, 4) to the insertion.
        int oldItemsCount = this.items.size();

        this.items.clear();
        // Fallback ids are dropped with the old items, but the counter keeps counting down, so a
        // re-added item receives a new negative id.
        this.fallbackIds.clear();
        this.notifyItemRangeRemoved(0, oldItemsCount);

        this.items.addAll(newItems);
        this.notifyItemRangeInserted(0, newItems.size());
    }

    @Override
    public int getItemCount() {
        return (CommonTextUtils.isCollectionEmpty(this.items) ? 0 : this.items.size());
    }

    @Override
    public long getItemId(int position) {
        // With no items, the position itself serves as the id.
        if (CommonTextUtils.isCollectionEmpty(this.items)) return position;

        T item = this.items.get(position);
        int id = item.getId();
        // Positive ids are used as they are; zero or negative ids get a negative id kept per item.
        if (id > 0) return id;

        Long fallbackId = this.fallbackIds.get(item);
        if (fallbackId == null) {
            // The first lookup assigns the next negative number. For example, the first two items
            // without an id get -1 and -2, and each keeps its id on later calls.
            fallbackId = this.nextFallbackId--;
            this.fallbackIds.put(item, fallbackId);
        }
        return fallbackId;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView parent) {
        // Only fields that are still null are filled, so values set before attaching are kept.
        if (this.context == null)
            this.context = parent.getContext();
        if (this.inflater == null)
            this.inflater = LayoutInflater.from(this.context);
        if (this.imageLoader == null)
            this.imageLoader = new ImageLoader(this.context);
        super.onAttachedToRecyclerView(parent);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the inflater is cleared. Context and image loader stay, so a later reattach
        // rebuilds the inflater from the kept context.
        this.inflater = null;
    }
}
