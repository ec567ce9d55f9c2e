package binder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.common.ImageUrlBuilder;

import recycler.BaseRecyclerAdapter;

/**
 * A row binder whose rows are bound by {@link #bindHolder}.
 */
public abstract class ItemBinder<H extends RecyclerView.ViewHolder, E> extends BaseRecyclerAdapter<H, E> {
    public static ImageUrlBuilder imageUrlBuilder = BaseRecyclerAdapter.urlBuilder;

    public ItemBinder(Context context) {
        super(context);
    }
}
