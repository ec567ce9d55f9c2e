package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.model.media.vod.WorkMark;

/**
 * The categories (work marks) of the video-on-demand library: icon and name.
 */
public class WorkMarkAdapter extends MediaListAdapter<WorkMark> {

    @Override
    protected void bind(Holder holder, WorkMark item) {
        showImage(holder, item.getIcon());
        holder.title.setText(item.getName());
        // Categories have no subtitle, so it is cleared for recycled rows.
        holder.subtitle.setText("");
    }
}
