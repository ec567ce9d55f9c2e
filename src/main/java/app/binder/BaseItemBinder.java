package app.binder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseRecyclerAdapter;

/**
 * A row binder of the topic pages; the thumbnail urls come from {@link #urlBuilder}.
 */
public abstract class BaseItemBinder<H extends RecyclerView.ViewHolder, E> extends BaseRecyclerAdapter<H, E> {
    /**
     * Made with the list's context; subclasses give the holder and row types.
     */
    public BaseItemBinder(Context context) {
        super(context);
    }
}
