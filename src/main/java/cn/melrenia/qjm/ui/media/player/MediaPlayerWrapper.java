/*
 * Adapts an Android MediaPlayer to the playlist library's audio player interface so the playlist
 * service can drive it. The constructor marks playback as music media and sends the player's
 * prepared, completion and error events to the status listener the service sets. Each other method
 * calls straight through to the same MediaPlayer, so its usual order still applies: set the data
 * source, prepare, then start.
 */
package cn.melrenia.qjm.ui.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

import java.io.IOException;

/**
 * The playlist service's audio player: an Android MediaPlayer.
 */
public class MediaPlayerWrapper implements AudioPlayerApi {
    private final MediaPlayer mediaPlayer;
    private MediaStatusListener statusListener;

    public MediaPlayerWrapper(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        // The listener can be set after construction or cleared to null, so each callback reads
        // the field when the event fires and does nothing while it is null.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (statusListener != null) {
                statusListener.onPrepared(this);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (statusListener != null) {
                statusListener.onCompletion(this);
            }
        });
        // Returning false, as happens when no listener is set, tells MediaPlayer the error went
        // unhandled, and it then calls the completion callback.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> statusListener != null && statusListener.onError(this));
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    @Override
    public void seekTo(long milliseconds) {
        // MediaPlayer.seekTo takes an int of milliseconds, so the long is cast down.
        mediaPlayer.seekTo((int) milliseconds);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            // The interface method declares no checked exception, so the IOException is rethrown
            // unchecked, with the cause kept and the uri in the message.
            throw new IllegalStateException("cannot open " + uri, e);
        }
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener listener) {
        this.statusListener = listener;
    }
}
