/*
 * Binds a grid of album folders. Each cell is inflated from album_adapter_item and shows the
 * folder's name, its count in parentheses (12 files give "(12)"), and a centre-cropped picture
 * loaded from the item's path. Taps reach the base adapter's listener with the position as the
 * view's tag.
 */
package cn.melrenia.qjm.adapter.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.entity.media.album.AlbumItem;

/**
 * The album picker's folder grid: each cell shows the folder's newest file as its cover, its name
 * and its file count.
 */
public class AlbumAdapter<T extends AlbumItem> extends BaseListAdapter<T> {

    /**
     * Keeps the three views of a cell so that binding does not search the layout again for each
     * row.
     */
    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.album_cover);
            name = view.findViewById(R.id.album_name);
            count = view.findViewById(R.id.album_count);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FolderHolder folderHolder = (FolderHolder) holder;
        T item = getItem(position);
        // A position outside the list or a null item leaves the recycled cell showing what it last
        // held, with its old click binding.
        if (item == null) {
            return;
        }
        folderHolder.name.setText(item.getName());
        folderHolder.count.setText("(" + item.getCount() + ")");
        Glide.with(folderHolder.cover).load(item.getPath()).centerCrop().into(folderHolder.cover);
        bindClick(holder.itemView, position);
    }
}
