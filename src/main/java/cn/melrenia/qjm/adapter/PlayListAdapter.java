/*
 * Fills each media row with a programme's thumbnail (hidden when blank), its name, and its air
 * time joined as "start - end".
 */
package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.model.media.playlist.MediaItem;

/**
 * A live channel's programmes: name and air time.
 */
public class PlayListAdapter<T extends MediaItem> extends MediaListAdapter<T> {

    @Override
    protected void bind(Holder holder, T item) {
        showImage(holder, item.getThumbPath());
        holder.title.setText(item.getProgramName());
        holder.subtitle.setText(item.getStartTime() + " - " + item.getEndTime());
    }
}
