package app.binder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.common.ImageUrlBuilder;

import recycler.BaseRecyclerAdapter;

/**
 * A row binder of the topic pages; the thumbnail urls come from {@link #imageUrlHelper}.
 */
public abstract class BaseItemBinder<H extends RecyclerView.ViewHolder, E> extends BaseRecyclerAdapter<H, E> {
    public static ImageUrlBuilder imageUrlHelper = BaseRecyclerAdapter.urlBuilder;

    public BaseItemBinder(Context context) {
        super(context);
    }
}
