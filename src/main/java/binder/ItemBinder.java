package binder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseRecyclerAdapter;

/**
 * A row binder whose rows are bound by {@link #bindHolder}.
 */
public abstract class ItemBinder<H extends RecyclerView.ViewHolder, E> extends BaseRecyclerAdapter<H, E> {
    /**
     * Passes the context on to the base adapter and does nothing else.
     */
    public ItemBinder(Context context) {
        super(context);
    }
}
