/*
 * Each test builds the home activity, waits for the drawer to fill from the server's menu, taps an
 * entry by its shown name and opens the screen its intent names. Robolectric does not lay views
 * out by itself, so the helpers measure and lay out views by hand. That lets RecyclerView create
 * view holders to click and lets fragments reach the resumed state that find looks for. Waiting is
 * always done by polling with Async.await, with the layout step repeated inside the condition
 * where new fragments or rows must appear.
 */
package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.webview.JsBridge;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;
import cn.melrenia.qjm.ui.base.DefaultWebViewFragment;
import cn.melrenia.qjm.ui.commreport.CommUserReportActivity;
import cn.melrenia.qjm.ui.fragment.media.ChannelListFragment;
import cn.melrenia.qjm.ui.fragment.media.ChannelListViewPagerFragment;
import cn.melrenia.qjm.ui.fragment.media.MediaListFragment;
import cn.melrenia.qjm.ui.fragment.media.TvIndexNewsListFragment;
import cn.melrenia.qjm.ui.fragment.media.vod.VodlListFragment;
import cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.media.MediaVodPlayActivity;
import cn.melrenia.qjm.ui.media.VideoStationPlay_JcPlayerActivity;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The screens the server's menu names, reached from the home screen's drawer as a user taps them:
 * the live channels (TV in the video player, radio in the audio one), the TV home's news and the
 * VOD library, the tip form, the city list, and a web page whose bridge opens a picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuEntriesTest {

    /**
     * The home activity, built fresh in setUp for each test; tapDrawer reads its drawer and its
     * record of started activities.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
        main = Robolectric.buildActivity(Main.class).setup().get();
        MaterialDrawerSliderView drawer = main.findViewById(R.id.slider);
        // The drawer entries come from the server's menu, so tapDrawer would find no names before
        // this count turns positive.
        Async.await(() -> drawer.getItemAdapter().getAdapterItemCount() > 0);
    }

    /** The home screen publishes a session as it starts; leave none behind (see MainTest). */
    @After
    public void tearDown() {
        AppContext.getInstance().getUserLiveData().setValue(null);
    }

    /** Taps the drawer entry of this name and gives the screen it starts. */
    private Intent tapDrawer(String name) {
        MaterialDrawerSliderView drawer = main.findViewById(R.id.slider);
        RecyclerView list = drawer.getRecyclerView();
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Items that are not Nameable, such as dividers, are skipped; String.valueOf keeps a
            // missing name from throwing here.
            if (item instanceof Nameable && name.equals(String.valueOf(((Nameable) item).getName().getTextString()))) {
                // Scrolling and layout must come before the lookup; without them
                // findViewHolderForAdapterPosition returns null and the click throws.
                list.scrollToPosition(i);
                layout(list);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Takes, and consumes, the intent the tap started; it is null if the tap started
                // nothing, and open then fails on it.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer entry " + name);
    }

    private static void layout(View view) {
        // 720 by 1280 pixels equals the configured 360 by 640 dp at xhdpi, where 1 dp is 2 px (360
        // × 2 = 720, 640 × 2 = 1280).
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Checks the target class first, so a tap that opens the wrong screen fails with a clear
        // assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first over child fragment managers; only a resumed fragment of the type
            // counts, and the children of any other fragment are still searched.
            F found = type.isInstance(f) && f.isResumed() ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits, laying the screen out, until its fragment of this type is shown. */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        Async.await(() -> {
            // Layout runs on every poll, because pagers and containers create and resume their
            // fragments only when laid out.
            layout(activity.getWindow().getDecorView());
            return find(activity.getSupportFragmentManager(), type) != null;
        });
        // Searched again after the wait, since the polling condition cannot hand back what it
        // found.
        return find(activity.getSupportFragmentManager(), type);
    }

    /** The rows of a media list, once loaded. */
    private static RecyclerView rows(MediaListFragment<?, ?, ?, ?> list, int id) {
        // Rows appear only after the list's content has loaded; laying the list out afterwards
        // creates their view holders.
        Async.await(() -> !list.isContentEmpty());
        RecyclerView rows = list.requireView().findViewById(id);
        layout(rows);
        return rows;
    }

    @Test
    public void liveChannelsPlayTvInTheVideoPlayerAndRadioInTheAudioPlayer() {
        NewWindowMain live = open(NewWindowMain.class, tapDrawer("直播"));
        ChannelListFragment tv = shown(live, ChannelListFragment.class);
        RecyclerView channels = rows(tv, R.id.lvList);
        // Two TV channels; the first row starts the video player with channel id 11.
        assertEquals(2, channels.getAdapter().getItemCount());
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(live).getNextStartedActivity();
        assertEquals(VideoStationPlay_JcPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(11, video.getIntExtra("cid", -1));

        ChannelListViewPagerFragment pager = shown(live, ChannelListViewPagerFragment.class);
        TabLayout tabs = pager.requireView().findViewById(R.id.tabBarLayout);
        assertEquals("广播", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).view.performClick();
        // Waits for a different ChannelListFragment with content; radio != tv rejects the TV list,
        // which find can still return until the radio tab takes over.
        Async.await(() -> {
            layout(live.getWindow().getDecorView());
            ChannelListFragment radio = find(live.getSupportFragmentManager(), ChannelListFragment.class);
            return radio != tv && radio != null && !radio.isContentEmpty();
        });
        RecyclerView radio = rows(find(live.getSupportFragmentManager(), ChannelListFragment.class), R.id.lvList);
        assertEquals(1, radio.getAdapter().getItemCount());
        radio.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The audio player is built from the intent the radio row started, so its programme and
        // channel name load as a user would see them.
        AudioStationPlay_JcPlayerActivity player = open(AudioStationPlay_JcPlayerActivity.class, shadowOf(live).getNextStartedActivity());
        TextView programme = player.findViewById(R.id.curr_program);
        // The programme text arrives later than the screen, so the test waits for it before
        // checking the channel name.
        Async.await(() -> programme.getText().length() > 0);
        assertEquals("交通广播", ((TextView) player.findViewById(R.id.channel_name)).getText().toString());
    }

    @Test
    public void tvHomeNewsRowOpensItsPageAndTheVodLibraryLists() {
        NewWindowMain tvHome = open(NewWindowMain.class, tapDrawer("电视台"));
        RecyclerView news = rows(shown(tvHome, TvIndexNewsListFragment.class), R.id.lvList);
        assertEquals(2, news.getAdapter().getItemCount());
        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(tvHome).getNextStartedActivity();
        assertEquals(InternalBrowser.class.getName(), page.getComponent().getClassName());
        // A news row opens InternalBrowser with the article's address in its url extra.
        assertEquals("https://m.newsportal.example/news/401", page.getStringExtra("url"));

        MediaVodPlayActivity library = open(MediaVodPlayActivity.class, tapDrawer("片库"));
        assertEquals("片库", ((TextView) library.findViewById(R.id.wiindow_title)).getText().toString());
        VodlListFragment vods = shown(library, VodlListFragment.class);
        // The same VOD fragment holds two lists: lvList with 3 entries and categoryList with 2.
        assertEquals(3, rows(vods, R.id.lvList).getAdapter().getItemCount());
        assertEquals(2, rows(vods, R.id.categoryList).getAdapter().getItemCount());
    }

    @Test
    public void tipFormAndCityListOpenFromTheDrawer() {
        CommUserReportActivity tip = open(CommUserReportActivity.class, tapDrawer("爆料"));
        assertNotNull(tip.findViewById(R.id.news_content));
        tip.findViewById(R.id.btn_send).performClick();
        // nothing written: the form stays open
        assertEquals(false, tip.isFinishing());

        cn.melrenia.qjm.compotent.selectcity.MainActivity cities =
                open(cn.melrenia.qjm.compotent.selectcity.MainActivity.class, tapDrawer("城市"));
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // the location row, then the cities of the bundled list
        assertEquals(41, list.getAdapter().getCount());
        // Index 1 is the first city, because index 0 is the location row; the bundled list starts
        // under A.
        CityItem first = (CityItem) list.getAdapter().getItem(1);
        assertEquals("A", first.getCategory());
        // Position 1 is clicked, and the screen sets a result that carries that city's name.
        list.performItemClick(null, 1, 1);
        assertEquals("安宁", shadowOf(cities).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void cityListWithForegroundLocationGrantedAsksNothingMoreAndTriesToLocate() {
        // Granted on the application before the city screen opens, so its permission check passes
        // and no permission screen is started.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        cn.melrenia.qjm.compotent.selectcity.MainActivity cities =
                open(cn.melrenia.qjm.compotent.selectcity.MainActivity.class, tapDrawer("城市"));
        // no permission screen; on a JVM the location SDK refuses to register, which is shown
        assertNull(shadowOf(cities).getNextStartedActivity());
        assertEquals("当前定位不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebPagesOpenImageShowsThatPictureInTheViewer() throws Exception {
        NewWindowMain help = open(NewWindowMain.class, tapDrawer("帮助"));
        WebView web = shown(help, DefaultWebViewFragment.class).getWebView();
        assertEquals("https://h5.portal.example/help/index.html", shadowOf(web).getLastLoadedUrl());
        // Fetches the object the page reaches as call_native and calls it directly, as the page's
        // script would.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("call_native");
        bridge.openImage("城门", "http://img.photo-cdn.example/ads/main-2.png", "", "", "");
        // openImage starts the viewer later; peek waits without consuming the intent, which is
        // then taken on the next line.
        Async.await(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(help).getNextStartedActivity();
        assertEquals("http://img.photo-cdn.example/ads/main-2.png", viewer.getStringExtra("img_url"));

        NewsDetailClickImage picture = open(NewsDetailClickImage.class, viewer);
        // the loading wheel goes once the picture is on disk
        View loading = picture.findViewById(R.id.img_loading);
        Async.await(() -> loading.getVisibility() == View.GONE);
        File[] saved = new File(StorageUtils.getCacheDirectory("download_picture")).listFiles();
        // The cache directory must hold exactly one file, and its bytes must match the server's
        // stub image.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/ads/main-2.png")), Files.readAllBytes(saved[0].toPath()));
    }
}
