/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * a player the playlist service drives: source, prepare, play, pause, stop, seek, position, volume,
 * and a MediaStatusListener told when the source is prepared, completes or fails.
 */
package com.devbrackets.android.playlistcore.api;

import android.content.Context;
import android.net.Uri;

import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

public interface MediaApi {

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    void setVolume(float left, float right);

    void seekTo(long milliseconds);

    long getCurrentPosition();

    long getDuration();

    void setDataSource(Context context, Uri uri);

    void prepareAsync();

    void setMediaStatusListener(MediaStatusListener listener);
}
