/*
 * Plays a video station through the playlist manager inherited from BaseMediaPlayActivity, using a
 * JZ-based player view. The first setupPlayback wraps the view and channel name in a
 * VideoPlaybackInfo, hands it to the manager as its video player and limits the manager to media
 * type 2. A refreshed playlist that reports playing sets the title, asks the manager to play and,
 * after 300 ms, clicks the view's start button. State and item callbacks are ignored, and
 * finishing stops the manager and drops the player so a later screen builds its own.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.jzvd.JZVideoPlayer;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.model.media.playlist.PlaylistResult;
import cn.melrenia.qjm.ui.media.base.BaseMediaPlayActivity;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;
import cn.melrenia.qjm.ui.media.playback.VideoPlaybackInfo;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class VideoStationPlay_JcPlayerActivity extends BaseMediaPlayActivity {

    @ViewInject(R.id.video_view)
    protected MyJcVideoPlayerStandard videoView;

    private VideoPlaybackInfo playbackInfo;


    @Override
    protected void setupPlayback() {
        super.setupPlayback();

        // The playback info and player statics are set only once per screen, so a second setup
        // keeps the existing player. A player still held from an earlier instance is released first.
        if (playbackInfo == null) {
            if (playerManager.getVideoPlayer() != null) {
                playerManager.getVideoPlayer().release();
            }
            playbackInfo = new VideoPlaybackInfo(videoView, channelName);
            playerManager.setVideoPlayer(playbackInfo);
            JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
            JZVideoPlayer.NORMAL_ORIENTATION = 1;
            JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;

            // The audio station screen passes 1 here.
            playerManager.setAllowedMediaType(2);
        }
    }

    @Override
    public boolean applyRefreshedPlaylist(List<MediaItem> items, PlaylistResult.PlaylistEntry entry) {
        boolean playing = super.applyRefreshedPlaylist(items, entry);

        if (playing) {
            // Example: program "News" on channel "One" gives the title "News - One".
            playbackInfo.title = programName + " - " + channelName;
            startPlayback(playIndex);
            // 延时点击开始按钮
            videoView.startButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.startButton.performClick();
                }
            }, 300);
        }

        return true;
    }

    @Override
    protected void startPlayback(int index) {
        // The index argument is used only in this log line.
        LogUtil.e("开播:" + index);
        // The manager already stands at the index (applyRefreshedPlaylist); play from the start.
        playerManager.play(0, false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_station_main;
    }

    @Override
    public boolean onPlaylistItemChanged(MediaItem item, boolean hasNext, boolean hasPrevious) {
        // This screen does not react to item changes.
        return false;
    }

    protected void restorePlaylistFragment() {

        playListFragment.refreshTabs();
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.State playbackState) {
        // Playback state changes bring no UI change here; the player view shows its own state.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Players are released on every pause; the manager and its player are torn down only when
        // finishing.
        JZVideoPlayer.releaseAllVideos();

        if (isFinishing()) {

            playerManager.invokeStop();
            // Called after invokeStop, then the manager's reference and playbackInfo are cleared.
            playerManager.getVideoPlayer().release();
            playerManager.setVideoPlayer(null);
            playbackInfo = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the playlist tabs are refreshed each time the screen returns.
        restorePlaylistFragment();
    }
}
