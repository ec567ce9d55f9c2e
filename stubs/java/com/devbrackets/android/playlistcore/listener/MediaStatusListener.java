/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * what a MediaApi tells the playlist service.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.api.MediaApi;

public interface MediaStatusListener {

    void onPrepared(MediaApi mediaApi);

    void onCompletion(MediaApi mediaApi);

    /**
     * The player failed; true when handled.
     */
    boolean onError(MediaApi mediaApi);
}
