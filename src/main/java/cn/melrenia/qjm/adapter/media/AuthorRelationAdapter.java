/*
 * Lists programmes by the same author and opens the tapped one for playback. The listener set in
 * the constructor reads the position from the row's tag, which onBindViewHolder sets, and looks
 * the item up. A tag past the list's end then yields null and is ignored.
 */
package cn.melrenia.qjm.adapter.media;

import android.app.Activity;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.model.media.vod.related.AuthorRelation;

/**
 * The grid of the author's other programmes: cover and title; a tap opens the programme.
 */
public class AuthorRelationAdapter extends MediaListAdapter<AuthorRelation> {
    private final Activity activity;

    public AuthorRelationAdapter(AppContext appContext, Activity activity) {
        this.activity = activity;
        setOnItemClickListener(v -> {
            AuthorRelation item = getItem((Integer) v.getTag());
            if (item != null) {
                NavigationHelper.playVod(this.activity, item.getId());
            }
        });
    }

    @Override
    protected void bind(Holder holder, AuthorRelation item) {
        showImage(holder, item.getThumb());
        holder.title.setText(item.getTitle());
        holder.subtitle.setText("");
    }
}
