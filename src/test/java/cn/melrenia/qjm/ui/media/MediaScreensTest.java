/*
 * Opens three media activities with the extras they read, waits for the test server's data through
 * Async.await, then checks views and the shared player state. find looks through an activity's
 * fragments and one level of their children for an instance of a class, and liveIntent builds the
 * channel extras the live screens take. The live TV test reads the current item from the app-wide
 * MediaPlayerManager and the start request sent to PlayService. The radio test registers the
 * stream with ShadowMediaPlayer, starts that service by hand from the recorded intent, and waits
 * for PLAYING before reading its notification.
 */
package cn.melrenia.qjm.ui.media;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.ui.fragment.media.ChannelPlayListFragment;
import cn.melrenia.qjm.ui.media.base.MediaPlayerManager;
import cn.melrenia.qjm.ui.media.service.PlayService;
import testsupport.Async;
import testsupport.Server;

/**
 * The media screens against the stand-in server's media data (api.newsportal.example index.php):
 * a programme's detail, a live TV channel whose playlist reaches the player, and a live radio
 * channel played by the playlist service (the lists that open them: MenuEntriesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    @Before
    public void setUp() {
        Server.start();
    }

    /**
     * Searches top-level fragments and their direct children only, returning the first match in
     * fragment-manager order, or null when there is none.
     */
    private static Fragment find(FragmentActivity activity, Class<?> fragmentClass) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) {
                return f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (fragmentClass.isInstance(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static Intent liveIntent(int cid, int isVideo, String url, String name) {
        // pid is always 0 and programname repeats the channel name; isvideo is 1 in the TV test
        // and 0 in the radio test.
        return new Intent().putExtra("cid", cid).putExtra("pid", 0).putExtra("isvideo", isVideo)
                .putExtra("liveurl", url).putExtra("channelname", name).putExtra("programname", name);
    }

    @Test
    public void vodDetailShowsTheProgrammeAndTheAuthorsOthers() {
        MediaVodDetailPlayActivity activity = Robolectric.buildActivity(MediaVodDetailPlayActivity.class,
                new Intent().putExtra("id", 301)).setup().get();
        TextView author = activity.findViewById(R.id.author);
        // The author field fills in only once the programme has loaded, so its text is polled
        // first.
        Async.await(() -> author.getText().length() > 0);
        assertEquals("城市台", author.getText().toString());
        assertEquals("1203", ((TextView) activity.findViewById(R.id.viewcount)).getText().toString());
        // Exactly one other programme by the same author is listed.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.author_relation_list)).getAdapter().getItemCount());
    }

    @Test
    public void liveTvHandsTheChannelsPlaylistToThePlayer() {
        VideoStationPlay_JcPlayerActivity activity = Robolectric.buildActivity(VideoStationPlay_JcPlayerActivity.class,
                liveIntent(11, 1, "http://vod.photo-cdn.example/live/11.m3u8", "综合频道")).setup().get();
        // The playlist fragment appears only after creation, so the test first waits for it to
        // exist, then for its content.
        Async.await(() -> find(activity, ChannelPlayListFragment.class) != null);
        ChannelPlayListFragment playlist = (ChannelPlayListFragment) find(activity, ChannelPlayListFragment.class);
        Async.await(() -> !playlist.isContentEmpty());
        MediaPlayerManager manager = AppContext.getInstance().getMediaPlayerManager();
        // The manager has a current item only once the channel's playlist has been handed to it.
        Async.await(() -> manager.getCurrentItem() != null);
        MediaItem item = manager.getCurrentItem();
        assertEquals("综合频道", item.getChannelName());
        assertEquals("http://vod.photo-cdn.example/live/11.m3u8", item.getLiveUrl());
        // The activity asks for PlayService to be started with ACTION_PLAY; the shadow only
        // records the request and does not run the service.
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(PlaylistServiceCore.ACTION_PLAY, started.getAction());
    }

    @Test
    public void liveRadioPlaysInTheServiceWithItsNotification() {
        AudioStationPlay_JcPlayerActivity activity = Robolectric.buildActivity(AudioStationPlay_JcPlayerActivity.class,
                liveIntent(21, 0, "http://vod.photo-cdn.example/live/21.mp3", "交通广播")).setup().get();
        TextView program = activity.findViewById(R.id.curr_program);
        Async.await(() -> program.getText().length() > 0);
        assertEquals("交通广播", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());

        // Without registered info, ShadowMediaPlayer cannot prepare this data source. The info
        // gives a 60000 ms duration and no preparation delay, and it is added before the service
        // starts so the service's player finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplication(), Uri.parse("http://vod.photo-cdn.example/live/21.mp3")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        // Built from the recorded intent; startCommand with flags 0 and start id 1 runs
        // onStartCommand as the system would.
        Robolectric.buildService(PlayService.class, started).create().startCommand(0, 1);
        MediaPlayerManager manager = AppContext.getInstance().getMediaPlayerManager();
        Async.await(() -> manager.getCurrentPlaybackState() == PlaylistServiceCore.State.PLAYING);
        Notification notification = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(468);
        // The notification's title must match the programme text shown on screen.
        assertEquals(program.getText().toString(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play_pause).getVisibility());
    }
}
