package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.model.media.LiveChannel;

/**
 * The live channels of a category: logo and name.
 */
public class ChannelListAdapter<T extends LiveChannel> extends MediaListAdapter<T> {

    @Override
    protected void bind(Holder holder, T item) {
        showImage(holder, item.getThumbnail());
        holder.title.setText(item.getTitle());
        // Channels have no subtitle. Clearing it stops a recycled row from showing an earlier
        // item's text.
        holder.subtitle.setText("");
    }
}
