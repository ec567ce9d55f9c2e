package cn.melrenia.qjm.adapter.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * The rows of a media list (one media_list_item per row: a picture, a title and a subtitle). A
 * tap reaches the click listener with the row's view, whose tag is the row's position.
 */
public abstract class MediaListAdapter<T> extends RecyclerView.Adapter<MediaListAdapter.Holder> {
    /**
     * Filled only through setData, which notifies the view.
     */
    protected final List<T> items = new ArrayList<>();
    protected OnClickListener clickListener;

    /**
     * Told of a tap on a row; the view's tag is the row's position (Integer).
     */
    public interface OnClickListener extends View.OnClickListener {
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView title;
        public final TextView subtitle;

        public Holder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.item_thumb);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
        }
    }

    /**
     * Shows the item in the row's views.
     */
    protected abstract void bind(Holder holder, T item);

    /**
     * The wildcard lets a list of any subtype of T be passed in. The items are copied, and null
     * clears the list.
     */
    public void setData(List<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, which must hold item_thumb, item_title and
        // item_subtitle.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Holders are recycled, so the tag and listener are set again on every bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        // Uses get rather than getItem, because the recycler only binds positions below
        // getItemCount.
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Loads the picture into the row, or hides the picture when there is none.
     */
    protected void showImage(Holder holder, String url) {
        // The view is hidden rather than left empty. The next bind with a URL makes it visible
        // again.
        if (CommonTextUtils.isBlank(url)) {
            holder.thumb.setVisibility(View.GONE);
            return;
        }
        holder.thumb.setVisibility(View.VISIBLE);
        // Loading through the view's own request cancels the load still running for a recycled
        // row.
        Glide.with(holder.thumb).load(url).into(holder.thumb);
    }
}
