/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * a screen that follows the playlist: the item that plays and the playback state.
 */
package com.devbrackets.android.playlistcore.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

public interface PlaylistListener<I> {

    boolean onPlaylistItemChanged(@Nullable I currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.State playbackState);
}
