/*
 * Drives the launcher activity AppStart under Robolectric and checks what it does on its own: the
 * consent dialog on a first run, the dynamic shortcuts on later runs, an ad picture that opens its
 * link, and the jump to Main. The tests share AppContext's singleton flags for consent and first
 * run, so each test sets those flags before building the activity, because AppStart reads them as
 * it starts. The jump to Main happens asynchronously, so tests poll with Async.await for a started
 * activity instead of asserting at once. The last test only parses an update answer and starts no
 * activity.
 */
package cn.melrenia.qjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ad.AdInfo;
import app.ad.AdState;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.UserCenter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import model.AppVersionInfo;
import viewmodel.AdViewModel;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The splash screen: consent on the first run, then the start data and, when no ad shows, the
 * jump to the home screen after 4 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test: the server is started and TestApp.reset is called ahead of any
        // activity, which the first test depends on when it expects isFirstRunAfterUpdate to be
        // true.
        Server.start();
        TestApp.reset();
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingGoesOnToMain() throws Exception {
        AppContext app = AppContext.getInstance();
        assertTrue(app.isFirstRunAfterUpdate());
        // setup() takes the activity through create, start, resume and visible, so the consent
        // dialog is already showing when the next lines look for it.
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        AppStart splash = controller.get();

        // getLatestDialog returns the last dialog Robolectric saw; the confirm button is found by
        // the dialog library's own id, not by the app's R.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        View agree = consent.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        // The click on agree is what flips the two flags checked below; the jump to Main then
        // follows with no further input.
        agree.performClick();

        assertTrue(app.isPolicyAgreed());
        assertFalse(app.isFirstRunAfterUpdate());
        // No ad to show: the splash leaves for the home screen on its own.
        Async.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // peekNextStartedActivity only looks at the intent, so the wait leaves it in place for
        // getNextStartedActivity to take here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.destroy();
    }

    @Test
    public void laterRunsSkipTheConsentAndAddTheShortcuts() throws Exception {
        AppContext app = AppContext.getInstance();
        // Both flags are set before the activity is built because AppStart reads them on create;
        // with consent given, no dialog is expected.
        app.setPolicyAgreed(true);
        app.markFirstRunDone();
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        AppStart splash = controller.get();

        assertNull(ShadowDialog.getLatestDialog());
        ShortcutManager shortcuts = splash.getSystemService(ShortcutManager.class);
        // Two dynamic shortcuts are expected, and get(0) relies on the list's order to find the
        // one that opens UserCenter.
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        assertEquals(UserCenter.class.getName(),
                shortcuts.getDynamicShortcuts().get(0).getIntent().getComponent().getClassName());
        Async.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    // ImageDecoder (how the splash reads the ad's size) needs Robolectric's native graphics.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFetchedImageAdIsShownAndATapOpensItsTarget() throws Exception {
        AppContext app = AppContext.getInstance();
        app.setPolicyAgreed(true);
        app.markFirstRunDone();
        // A published image ad whose start and end times enclose the present, with a jump link, a
        // resource link and a display time of 3.
        String json = "{\"status\":\"publish\",\"billing_mode\":\"duration\",\"end_time\":\"2099-01-01 00:00:00\","
                + "\"start_time\":\"2020-01-01 00:00:00\",\"id\":7,\"space\":\"boot\",\"type\":\"image\","
                + "\"update_time\":\"2026-12-01 08:00:00\",\"hit_action\":\"yes\","
                + "\"jump_url\":\"https://www.portal.example/ad/7.html\","
                + "\"resource_url\":\"https://img.photo-cdn.example/ads/7.png\",\"display_time\":3}";
        // The ad's media was fetched on an earlier start: it lies in the ad's cache folder.
        AdInfo fetched = AdInfo.fromJson(json);
        // The media file goes into the folder and under the file name that the ad itself derives,
        // so an AdInfo parsed afterwards finds it and reports it as its local path.
        File media = new File(StorageUtils.getCacheDirectory(fetched.getMediaPath()), fetched.getFileName());
        try (FileOutputStream out = new FileOutputStream(media)) {
            // A blank 90 by 160 bitmap written as PNG is enough for the splash to read a size
            // from.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The JSON is parsed a second time, after the file exists, and the local-path assertion is
        // made on that second parse; the first parse served only to learn the path.
        AdInfo ad = AdInfo.fromJson(json);
        assertEquals(media.getAbsolutePath(), ad.getLocalPath());

        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        AppStart splash = controller.get();
        // The view model comes from the activity's own provider, so it is the instance the splash
        // observes; the cast lets the test set the ad state directly instead of waiting for one
        // from the network.
        MutableLiveData<AdState> adState = (MutableLiveData<AdState>)
                new ViewModelProvider(splash).get(AdViewModel.class).getAdState();
        // Setting the value on the main thread delivers it to the splash at once, which shows the
        // picture; the list passed here is empty.
        adState.setValue(new AdState(ad, new ArrayList<>()));

        ImageView picture = splash.findViewById(R.id.ad_pic);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // A tap on the picture opens the jump link in the in-app browser, passing it in the url
        // extra, and finishes the splash.
        picture.performClick();
        Intent target = shadowOf(splash).getNextStartedActivity();
        assertEquals("cn.melrenia.qjm.ui.InternalBrowser", target.getComponent().getClassName());
        assertEquals("https://www.portal.example/ad/7.html", target.getStringExtra("url"));
        assertTrue(splash.isFinishing());
        controller.destroy();
    }

    @Test
    public void updateInfoIsReadFromTheServersAnswer() throws Exception {
        // The fields sit inside data; the answer has no open-in-browser flag, so isOpenInBrowser
        // is checked to be false, while the nested browser_update block supplies its own flag and
        // minimum version code.
        AppVersionInfo info = AppVersionInfo.parse("{\"code\":0,\"data\":{\"version_code\":280,"
                + "\"version_name\":\"4.8.0\",\"download_url\":\"https://www.portal.example/app/qjm.apk\","
                + "\"force_update\":true,\"browser_update\":{\"enabled\":true,\"min_version_code\":200}}}");
        assertEquals(280, info.getVersionCode());
        assertEquals("4.8.0", info.getVersionName());
        assertTrue(info.isForceUpdate());
        assertFalse(info.isOpenInBrowser());
        assertTrue(info.getBrowserUpdate().isEnabled());
        assertEquals(200, info.getBrowserUpdate().getMinVersionCode());
    }
}
