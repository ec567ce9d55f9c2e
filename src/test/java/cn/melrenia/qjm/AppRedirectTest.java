/*
 * Starts AppRedirect with a VIEW intent for each link and inspects the activity the application
 * was asked to start next. setup takes the activity through its creation, so the routing is done
 * by the time open returns.
 */
package cn.melrenia.qjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.melrenia.qjm.ui.UserCenter;
import testsupport.TestApp;

/**
 * Deep links qjm://<package>/redirect?<route>: the route's screen opens (marked as opened from
 * outside), a private one does not, and the router closes itself in every case.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRedirectTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    private AppRedirect open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<AppRedirect> controller = Robolectric.buildActivity(AppRedirect.class, intent).setup();
        return controller.get();
    }

    @Test
    public void aLinkOpensTheScreenOfItsRoute() {
        AppRedirect router = open("qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.UserCenter&from=sms");
        assertTrue(router.isFinishing());
        // getNextStartedActivity takes the intent off the application's queue, so each later call
        // sees only newer starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserCenter.class.getName(), next.getComponent().getClassName());
        // The started screen gets ex set to true and keeps the link's own from parameter as an
        // extra.
        assertTrue(next.getBooleanExtra("ex", false));
        assertEquals("sms", next.getStringExtra("from"));
    }

    @Test
    public void aPrivateScreenOrAnotherLinkOpensNothing() {
        AppRedirect router = open("qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.UserCenter&private=true");
        assertTrue(router.isFinishing());
        // Nothing is started: the private flag blocks the route even though its class exists.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A link whose host is not this package opens nothing, and the router still finishes.
        router = open("qjm://another.app/redirect?class=cn.melrenia.qjm.ui.UserCenter");
        assertTrue(router.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
