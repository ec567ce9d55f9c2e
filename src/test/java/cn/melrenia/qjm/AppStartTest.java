package cn.melrenia.qjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.UserCenter;
import model.AppVersionInfo;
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
        Server.start();
        TestApp.reset();
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingGoesOnToMain() throws Exception {
        AppContext app = AppContext.getInstance();
        assertTrue(app.isFirstRunAfterUpdate());
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        AppStart splash = controller.get();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        View agree = consent.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        agree.performClick();

        assertTrue(app.isPolicyAgreed());
        assertFalse(app.isFirstRunAfterUpdate());
        // No ad to show: the splash leaves for the home screen on its own.
        Async.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.destroy();
    }

    @Test
    public void laterRunsSkipTheConsentAndAddTheShortcuts() throws Exception {
        AppContext app = AppContext.getInstance();
        app.setPolicyAgreed(true);
        app.markFirstRunDone();
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        AppStart splash = controller.get();

        assertNull(ShadowDialog.getLatestDialog());
        android.content.pm.ShortcutManager shortcuts = splash.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        assertEquals(UserCenter.class.getName(),
                shortcuts.getDynamicShortcuts().get(0).getIntent().getComponent().getClassName());
        Async.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void updateInfoIsReadFromTheServersAnswer() throws Exception {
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
