package cn.melrenia.qjm.adapter.vod;

import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.model.media.vod.VodItem;

/**
 * The programmes of the video-on-demand library: cover, title and author.
 */
public class VodListAdapter extends MediaListAdapter<VodItem> {

    @Override
    protected void bind(Holder holder, VodItem item) {
        showImage(holder, item.getThumb());
        holder.title.setText(item.getTitle());
        // The author fills the subtitle line.
        holder.subtitle.setText(item.getAuthor());
    }
}
