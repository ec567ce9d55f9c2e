/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * an item of a playlist: its media type (BasePlaylistManager.AUDIO or VIDEO), the URL the player
 * reads, and the title the notification shows.
 */
package com.devbrackets.android.playlistcore.manager;

public interface IPlaylistItem {

    int getMediaType();

    String getMediaUrl();

    String getTitle();
}
