/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * the player the playlist service uses for audio items (BasePlaylistService.getNewAudioPlayer).
 */
package com.devbrackets.android.playlistcore.api;

public interface AudioPlayerApi extends MediaApi {
}
