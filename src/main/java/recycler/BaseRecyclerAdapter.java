package recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one kind of list row: a list adapter ({@link adapter.ListAdapter}) creates the holder for
 * a row and hands it with the row's data to {@link #bindHolder}.
 */
public abstract class BaseRecyclerAdapter<H extends RecyclerView.ViewHolder, E> {
    /** Builds the thumbnail urls of the rows. */
    public static ImageUrlBuilder urlBuilder = new ImageUrlBuilder();
    /** Width of the screen in pixels, set by the first binder made. */
    public static int screenWidth;

    protected final Context context;
    protected final ImageLoader imageLoader;
    /** The image urls this binder has shown. */
    protected final List<String> imageUrls = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        // Each binder gets an ImageLoader of its own.
        this.imageLoader = new ImageLoader(context);
        // This is read once, when the first binder is made, and every later binder uses that
        // value.
        if (screenWidth <= 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    public abstract void bindHolder(H holder, E item);
}
