package cn.melrenia.qjm.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items. A row's click goes to the item click listener with
 * the row's adapter position as the view's tag.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A marker type, so only listeners meant for this adapter's rows are passed in.
     */
    public interface OnClickListener extends View.OnClickListener {
    }

    /**
     * Public and changeable. Any direct change to it needs a notify call from the caller.
     */
    public final List<T> items = new ArrayList<>();
    protected OnClickListener clickListener;

    public void setOnItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The item at a position, or null outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Replaces the items.
     */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            // The items are copied, so later changes to the caller's list do not reach the
            // adapter. A null list clears the adapter.
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items.
     */
    public void addData(List<T> data) {
        // An empty or null page changes nothing and sends no notification.
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        // Only the new rows are announced. Because they go at the end, the earlier rows keep their
        // positions and tags.
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Tags a row's view with its position and gives it the item click listener.
     */
    protected void bindClick(View view, int position) {
        view.setTag(position);
        // A null listener removes any click handling from the row.
        view.setOnClickListener(clickListener);
    }
}
