/*
 * Plays an audio station through the playlist manager inherited from BaseMediaPlayActivity and
 * keeps a single play/pause control in step with it. Setup limits the manager to media type 1,
 * hides the previous and next buttons and sends every play/pause click to the manager. Playback
 * state callbacks switch between a loading look (spinner shown, ripple stopped) and a ready look
 * (ripple running, spinner hidden), and a STOPPED state closes the screen. onResume replays the
 * manager's current item and state through the same callbacks, so the controls match playback that
 * went on while the screen was away. A refreshed playlist fills the channel and program labels and
 * starts the chosen index when the base call reports playing.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.model.media.playlist.PlaylistResult;
import cn.melrenia.qjm.ui.media.base.BaseMediaPlayActivity;

import com.baidu.mobstat.StatService;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class AudioStationPlay_JcPlayerActivity extends BaseMediaPlayActivity {

    @ViewInject(R.id.rippleContent)
    private RippleBackground rippleBackground;

    @ViewInject(R.id.btn_play_pause)
    private ImageButton playPauseButton;

    @ViewInject(R.id.btn_pre)
    private ImageButton prevButton;

    @ViewInject(R.id.btn_next)
    private ImageButton nextButton;

    @ViewInject(R.id.player_loading)
    private ProgressBar loadingProgress;

    @ViewInject(R.id.curr_program)
    private TextView currProgram;

    @ViewInject(R.id.channel_name)
    private TextView channelNameView;


    /**
     * Set on every state callback: true for SEEKING, PREPARING, RETRIEVING, PAUSED and PLAYING,
     * false for STOPPED and any other state.
     */
    boolean isPlaying = false;


    /**
     * Synchronizes the UI controls with the state of the PlaylistManager
     * so that the item changed listener and playback state changed listener
     * will be called depending on the state of the manager
     */
    private void syncPlaybackState() {
        // The event is null-checked, so with no current event only the playback state is synced.
        PlaylistItemChange<MediaItem> curr = playerManager.getCurrentItemChangedEvent();
        if (curr != null)
            onPlaylistItemChanged(curr.getCurrentItem(), curr.hasNext(), curr.hasPrevious());

        PlaylistServiceCore.State playbackState = playerManager.getCurrentPlaybackState();

        // STOPPED is not replayed here, because onPlaybackStateChanged finishes the activity on
        // STOPPED and resuming would close the screen at once.
        if (playbackState != PlaylistServiceCore.State.STOPPED) {
            onPlaybackStateChanged(playbackState);
        }
    }

    private void updatePlayPauseIcon(boolean isPlaying) {
        // true selects the pause selector, false the play selector.
        int resid = isPlaying ? R.drawable.btn_player_pause_selector : R.drawable.btn_player_play_selector;
        playPauseButton.setImageResource(resid);
    }


    @Override
    protected void setupPlayback() {
        super.setupPlayback();

        // The video station screen passes 2 to the same call.
        playerManager.setAllowedMediaType(1);

        setupControls();//设置界面上的按钮事件
    }

    @Override
    public boolean applyRefreshedPlaylist(List<MediaItem> items, PlaylistResult.PlaylistEntry entry) {
        // The base result only decides whether playback starts here; this override returns true in
        // every case. The inherited channelName and programName are read after the base call.
        boolean playing = super.applyRefreshedPlaylist(items, entry);

        channelNameView.setText(channelName);
        currProgram.setText(programName);
        if (playing)
            startPlayback(playIndex);

        return true;
    }

    protected void setupControls() {
        // The ready and loading layouts hide these two buttons again each time they are applied.
        prevButton.setVisibility(View.INVISIBLE);//不显示上一首 按钮
        nextButton.setVisibility(View.INVISIBLE);//不显示下一首 按钮

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not read isPlaying; the manager chooses between pausing and
                // playing.
                playerManager.invokePausePlay();
            }
        });
    }

    /**
     * Starts the ripple and hides the spinner, while play and pause stay visible.
     */
    public void showReadyControls() {
        playPauseButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

        //stop loadingProgress
        rippleBackground.startRippleAnimation();
        // INVISIBLE rather than GONE, so the spinner keeps its space and the layout does not
        // shift.
        loadingProgress.setVisibility(View.INVISIBLE);

    }

    protected void restorePlaylistFragment() {
        // Called from onStart on every start, not only the first.
        playListFragment.refreshTabs();
    }

    /**
     * Stops the ripple and shows the spinner, and play and pause remain visible.
     */
    public void showLoadingControls()
    {
        rippleBackground.stopRippleAnimation();
        playPauseButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);

    }



    @Override
    public boolean onPlaylistItemChanged(@Nullable MediaItem item, boolean hasNext, boolean hasPrevious) {
        // Item changes bring no UI change on this screen.
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.State playbackState) {
        // Example: PREPARING hides the play/pause button, and only a later SEEKING, PAUSED or
        // PLAYING makes it visible again through one of the two layout helpers; RETRIEVING leaves
        // the controls as they are.
        switch (playbackState)
        {
            case STOPPED:
                isPlaying = false;
                // Stopping playback ends the screen; syncPlaybackState avoids replaying this state
                // for that reason.
                finish();

                break;
            case SEEKING:
                isPlaying = true;
                showLoadingControls();
                break;
            case PREPARING:
                isPlaying = true;
                playPauseButton.setVisibility(View.INVISIBLE);
                break;
            case RETRIEVING:
                isPlaying = true;
                break;
            case PAUSED:
                isPlaying = true;
                showReadyControls();
                // PAUSED and PLAYING share the ready layout and differ only in the icon.
                updatePlayPauseIcon(false);
                break;
            case PLAYING:
                isPlaying = true;
                showReadyControls();
                updatePlayPauseIcon(true);
                break;
            default:
                isPlaying = false;
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The event is logged after the base back handling, with the id "qjm_app_media_play" and
        // an empty label.
        StatService.onEvent(AudioStationPlay_JcPlayerActivity.this, "qjm_app_media_play", "");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.audio_station_main;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The ripple stops on every pause and starts again only when onResume's sync reports
        // PAUSED or PLAYING.
        rippleBackground.stopRippleAnimation();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so state changes missed while paused are applied before the user
        // sees the controls.
        syncPlaybackState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        restorePlaylistFragment();
    }
}
