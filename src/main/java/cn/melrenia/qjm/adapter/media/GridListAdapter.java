package cn.melrenia.qjm.adapter.media;

import cn.melrenia.qjm.model.media.vod.related.RelatedVod;

/**
 * The grid of programmes related to a video-on-demand programme: cover and title.
 */
public class GridListAdapter extends MediaListAdapter<RelatedVod> {

    @Override
    protected void bind(Holder holder, RelatedVod item) {
        showImage(holder, item.getThumb());
        holder.title.setText(item.getTitle());
        // No subtitle for related programmes, so it is cleared for recycled rows.
        holder.subtitle.setText("");
    }
}
