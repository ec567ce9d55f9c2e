/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * a playlist manager whose items are a list.
 */
package com.devbrackets.android.playlistcore.manager;

import androidx.annotation.Nullable;

import java.util.List;

public abstract class ListPlaylistManager<I extends IPlaylistItem> extends BasePlaylistManager<I> {
    protected List<I> items;

    /**
     * The items to play (the list itself is kept, not a copy) and the position to start at.
     */
    public void setParameters(@Nullable List<I> items, int startIndex) {
        this.items = items;
        setCurrentPosition(startIndex);
    }

    @Override
    protected int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Nullable
    @Override
    protected I getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    protected void clearItems() {
        items = null;
    }
}
