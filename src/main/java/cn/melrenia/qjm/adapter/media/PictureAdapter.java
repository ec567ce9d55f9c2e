/*
 * Binds a grid of media files with a capped multi-selection. Each cell is inflated from
 * picture_adapter_item, its picture is loaded centre-cropped, and its check box is tied to
 * selectedItems. selectedBefore counts files already chosen elsewhere, so the room left here is
 * maxCount minus selectedBefore. getSelectedItems hands out a copy, and clearAll empties both the
 * selection and the items.
 */
package cn.melrenia.qjm.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.entity.media.common.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker's file grid: a cell's picture opens the item click listener, its check box
 * selects the file. No more files are selected than the maximum less those chosen before.
 */
public class PictureAdapter<T extends MediaItem> extends BaseListAdapter<T> {

    private final Context context;
    private final int selectedBefore;
    private final int maxCount;
    private final List<T> selectedItems = new ArrayList<>();

    static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        PictureHolder(View view) {
            super(view);
            image = view.findViewById(R.id.picture_image);
            check = view.findViewById(R.id.picture_check);
        }
    }

    public PictureAdapter(Context context, int selectedBefore, int maxCount) {
        this.context = context;
        this.selectedBefore = selectedBefore;
        this.maxCount = maxCount;
    }

    /**
     * The selected files, in the order they were selected.
     */
    public List<T> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Drops the files and the selection.
     */
    public void clearAll() {
        selectedItems.clear();
        setData(null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picture_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PictureHolder pictureHolder = (PictureHolder) holder;
        T item = getItem(position);
        if (item == null) {
            return;
        }
        Glide.with(pictureHolder.image).load(item.getPath()).centerCrop().into(pictureHolder.image);
        bindClick(pictureHolder.image, position);
        // The listener is removed before setChecked because a recycled holder still carries the
        // previous item's listener. Setting the state would otherwise fire that listener and add
        // or remove the wrong file.
        pictureHolder.check.setOnCheckedChangeListener(null);
        pictureHolder.check.setChecked(selectedItems.contains(item));
        pictureHolder.check.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                selectedItems.remove(item);
            } else if (selectedBefore + selectedItems.size() >= maxCount) {
                button.setChecked(false);
                NavigationHelper.showToast(context, "最多只能选择" + maxCount + "个");
            } else if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        });
    }
}
