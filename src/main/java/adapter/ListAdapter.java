package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.ContentModel;
import app.model.DataItem;
import app.model.xsq.XsqItem;
import app.special.SpecialListPage;
import app.ui.adapter.AuthorAdapter;
import app.ui.adapter.BaseNewsAdapter;
import app.ui.adapter.GroupPicAdapter;
import app.ui.adapter.MainListItemBinder;
import app.ui.adapter.MultiPictureAdapter;
import app.ui.adapter.VideoAdapter;
import app.viewholder.AuthorListViewHolder;
import app.viewholder.ClickableViewHolder;
import app.viewholder.DoubleNewsViewHolder;
import app.viewholder.GridItemViewHolder;
import app.viewholder.GridViewHolder;
import app.viewholder.ImagePairViewHolder;
import app.viewholder.ImageTextViewHolder;
import app.viewholder.NewsItemViewHolder;
import app.viewholder.TextOnlyViewHolder;
import app.viewholder.VideoNewsViewHolder;
import author.RecommendAuthors;
import cn.melrenia.qjm.R;
import recycler.BaseRecyclerAdapter;
import ui.adapter.BaseListAdapter;
import vod.VideoItem;
import xsq.XsqConfig;

/**
 * 列表适配器：每行按其显示类型选一个布局、一个 ViewHolder 和一个绑定器
 * ({@link BaseRecyclerAdapter})。The view type of a row is the id of its layout. A click on a row
 * opens it (see {@link ClickableViewHolder}).
 */
public class ListAdapter<T extends DataItem> extends BaseListAdapter<T> {

    /** Makes the holder of a row from its inflated layout. */
    public interface HolderFactory {
        ClickableViewHolder create(View view);
    }

    /** Makes the binder of a kind of row. */
    public interface BinderFactory {
        BaseRecyclerAdapter create(Context context);
    }

    /**
     * All three maps are keyed by layout id, which is also the view type.
     */
    private final SparseArray<HolderFactory> holderFactories = new SparseArray<>();
    private final SparseArray<BinderFactory> binderFactories = new SparseArray<>();
    /**
     * One binder per view type, made on first use and shared by all rows of that type.
     */
    private final SparseArray<BaseRecyclerAdapter> binders = new SparseArray<>();

    public ListAdapter() {
        super();
        registerItemView(R.layout.news_listitem_default, NewsItemViewHolder::new, BaseNewsAdapter::new);
        registerItemView(R.layout.news_listitem_text, TextOnlyViewHolder::new, BaseNewsAdapter::new);
        registerItemView(R.layout.news_listitem_bigpicture, NewsItemViewHolder::new, BaseNewsAdapter::new);
        registerItemView(R.layout.news_listitem_pictures, ImagePairViewHolder::new, MultiPictureAdapter::new);
        registerItemView(R.layout.news_listitem_video, VideoNewsViewHolder::new, VideoAdapter::new);
        registerItemView(R.layout.news_listitem_special, DoubleNewsViewHolder::new, GroupPicAdapter::new);
        registerItemView(R.layout.news_listitem_xsq, GridViewHolder::new, XsqGridBinder::new);
        registerItemView(R.layout.news_listitem_authors, AuthorListViewHolder::new, AuthorListBinder::new);
    }

    /** Rows with the layout layoutResId get their holder and binder from these factories. */
    protected void registerItemView(@LayoutRes int layoutResId, HolderFactory holderFactory, BinderFactory binderFactory) {
        // Registering a layout again replaces its factories. Subclasses register after super(), so
        // theirs override the defaults.
        holderFactories.put(layoutResId, holderFactory);
        binderFactories.put(layoutResId, binderFactory);
    }

    /** The layout of a row, by its display type. */
    @LayoutRes
    protected int getItemLayout(T item) {
        // A null item, or one without a display type, gets the default layout.
        ContentModel.ItemType type = item == null ? null : item.getItemConfig();
        if (type == null) {
            return R.layout.news_listitem_default;
        }
        switch (type) {
            case TYPE_TEXT:
            case TYPE_COMPACT_TEXT:
                return R.layout.news_listitem_text;
            case TYPE_BIG_PICTURE:
                return R.layout.news_listitem_bigpicture;
            case TYPE_PICTURES:
                return R.layout.news_listitem_pictures;
            case TYPE_VOD:
                // The special layouts fall back to the default layout when the item is not the
                // class their binder takes, since the binder receives the item unchecked.
                return item instanceof VideoItem ? R.layout.news_listitem_video : R.layout.news_listitem_default;
            case TYPE_INDEX_LIST_SPECIAL:
                return item instanceof SpecialListPage ? R.layout.news_listitem_special : R.layout.news_listitem_default;
            case TYPE_XSQ:
                return item instanceof XsqConfig ? R.layout.news_listitem_xsq : R.layout.news_listitem_default;
            case TYPE_RECOMMEND_AUTHORS:
                return item instanceof RecommendAuthors ? R.layout.news_listitem_authors : R.layout.news_listitem_default;
            default:
                return R.layout.news_listitem_default;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItemLayout(items.get(position));
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Keeps the context of the first parent, only if none was set before.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        HolderFactory factory = holderFactories.get(viewType);
        // A layout with no registered holder gets a plain ClickableViewHolder and, with no binder
        // either, only the base binding.
        return factory != null ? factory.create(view) : new ClickableViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Uses the holder's own view type, the layout it was inflated from.
        BaseRecyclerAdapter binder = getBinder(holder.getItemViewType(), holder.itemView.getContext());
        if (binder != null) {
            binder.bindHolder(holder, items.get(position));
        }
    }

    /**
     * A binder is made with the context of the first view bound of its type, and later views reuse
     * it.
     */
    private BaseRecyclerAdapter getBinder(int viewType, Context context) {
        BaseRecyclerAdapter binder = binders.get(viewType);
        if (binder == null && binderFactories.get(viewType) != null) {
            binder = binderFactories.get(viewType).create(context);
            binders.put(viewType, binder);
        }
        return binder;
    }

    /** Shows the rows again in listView. */
    public void refresh(RecyclerView listView) {
        // Sets the adapter only when listView shows another one. A null listView is just notified.
        if (listView != null && listView.getAdapter() != this) {
            listView.setAdapter(this);
        }
        notifyDataSetChanged();
    }

    /**
     * Binds the rows of an inner list: one layout, one holder kind and one binder for all rows.
     */
    static class RowAdapter<E> extends RecyclerView.Adapter<ClickableViewHolder> {
        /**
         * No view types: every row uses this one layout, holder factory and binder.
         */
        private final int layoutResId;
        private final HolderFactory holderFactory;
        private final BaseRecyclerAdapter binder;
        private final List<E> rows = new ArrayList<>();

        RowAdapter(@LayoutRes int layoutResId, HolderFactory holderFactory, BaseRecyclerAdapter binder) {
            this.layoutResId = layoutResId;
            this.holderFactory = holderFactory;
            this.binder = binder;
        }

        /**
         * Copies the rows; null leaves the list empty.
         */
        void setRows(List<? extends E> data) {
            rows.clear();
            if (data != null) {
                rows.addAll(data);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return holderFactory.create(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
            binder.bindHolder(holder, rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /** The county/district grid: its cells are bound by {@link MainListItemBinder}. */
    static class XsqGridBinder extends BaseRecyclerAdapter<GridViewHolder, XsqConfig> {
        XsqGridBinder(Context context) {
            super(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void bindHolder(GridViewHolder holder, XsqConfig item) {
            // The inner adapter is made once per grid view and kept, so a recycled holder only
            // gets new rows. The grid has 4 columns.
            RowAdapter<XsqItem> cells = (RowAdapter<XsqItem>) holder.gridView.getAdapter();
            if (cells == null) {
                holder.gridView.setLayoutManager(new GridLayoutManager(context, 4));
                cells = new RowAdapter<>(R.layout.news_listitem_xsq_item, GridItemViewHolder::new, new MainListItemBinder(context));
                holder.gridView.setAdapter(cells);
            }
            cells.setRows((List) item.getItems());
        }
    }

    /** The recommended authors: a row of avatars bound by {@link AuthorAdapter}. */
    static class AuthorListBinder extends BaseRecyclerAdapter<AuthorListViewHolder, RecommendAuthors> {
        AuthorListBinder(Context context) {
            super(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void bindHolder(AuthorListViewHolder holder, RecommendAuthors item) {
            // Made once per author list and kept across rebinds, like the grid above.
            RowAdapter<Object> authors = (RowAdapter<Object>) holder.authorList.getAdapter();
            if (authors == null) {
                holder.authorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                authors = new RowAdapter<>(R.layout.news_listitem_author_item, ImageTextViewHolder::new, new AuthorAdapter(context));
                holder.authorList.setAdapter(authors);
            }
            authors.setRows(item.getAuthors());
        }
    }
}
