package cn.melrenia.qjm.ui.media.playback;

import android.content.Context;
import android.net.Uri;

import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;

/**
 * The playlist service's video player: the screen's JiaoZi player view. The service hands it the
 * stream (shown under {@link #title}); the screen's start button starts it, and pause/play and
 * stop go to the view.
 */
public class VideoPlaybackInfo implements VideoPlayerApi {
    private final MyJcVideoPlayerStandard videoView;
    public String title;
    private MediaStatusListener statusListener;
    private String url;

    public VideoPlaybackInfo(MyJcVideoPlayerStandard videoView, String title) {
        this.videoView = videoView;
        this.title = title;
    }

    @Override
    public boolean isPlaying() {
        // Only the JiaoZi playing state counts; paused and every other state of the view read as
        // not playing.
        return videoView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
    }

    /**
     * Resumes a paused video; a new one is started by the screen's start button.
     */
    @Override
    public void play() {
        if (videoView.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
            // The same start button both resumes and pauses, so each click is made only from the
            // state it is meant to leave.
            videoView.startButton.performClick();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            videoView.startButton.performClick();
        }
    }

    @Override
    public void stop() {
        // releaseAllVideos is static and releases every JiaoZi player, not only this view.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void reset() {
        // Only the URL is forgotten; the view keeps its current set-up until the next
        // prepareAsync.
        url = null;
    }

    @Override
    public void release() {
        JZVideoPlayer.releaseAllVideos();
        // With the listener cleared, no later prepareAsync reports onPrepared.
        statusListener = null;
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void seekTo(long milliseconds) {
        // A seek is passed on only while playing; in any other state it is dropped.
        if (isPlaying()) {
            JZMediaManager.seekTo(milliseconds);
        }
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPositionWhenPlaying();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        url = uri.toString();
    }

    /**
     * Sets the view up with the stream and its title; the view is then ready to start.
     */
    @Override
    public void prepareAsync() {
        // Uses the URL from the last setDataSource. onPrepared is sent straight after setUp, on
        // the calling thread, not when the stream has loaded.
        videoView.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, title);
        if (statusListener != null) {
            statusListener.onPrepared(this);
        }
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener listener) {
        this.statusListener = listener;
    }
}
