/*
 * Fills each media row with a news item's picture (hidden when blank), its text as title and its
 * description as subtitle.
 */
package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.model.news.ShareInfo;

/**
 * The TV home's news: picture, title and summary.
 */
public class TvNewsListAdapter extends MediaListAdapter<ShareInfo> {

    @Override
    protected void bind(Holder holder, ShareInfo item) {
        showImage(holder, item.getImageUrl());
        holder.title.setText(item.getText());
        holder.subtitle.setText(item.getDescription());
    }
}
