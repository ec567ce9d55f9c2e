/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * the player the playlist service uses for video items (BasePlaylistManager.setVideoPlayer).
 */
package com.devbrackets.android.playlistcore.api;

public interface VideoPlayerApi extends MediaApi {
}
