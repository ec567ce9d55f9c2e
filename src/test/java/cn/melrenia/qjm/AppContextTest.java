/*
 * Tests AppContext as the application Robolectric starts from the manifest: its identity and
 * request headers, the login session from save to logout, the consent and first-run flags, and
 * which stored values clearAllCache removes. TestApp.reset runs before each test.
 */
package cn.melrenia.qjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.DataCache;
import app.user.model.LoginSession;
import app.user.model.UserInfo;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void applicationFromTheManifestStarts() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());
        assertEquals("fy", app.getChannel());
        assertTrue(app.buildUserAgent().startsWith("fym/4.7.1_271/Android/"));
        // Dark mode off is sent as the string 0.
        assertEquals("0", app.getRequestHeaders().get("appDarkMode"));
    }

    @Test
    public void loginSessionIsSavedPublishedAndClearedByLogout() throws Exception {
        AppContext app = AppContext.getInstance();
        app.initUserInfo();
        assertFalse(app.hasLoginUser());

        LoginSession session = LoginSession.fromJson("{\"code\":0,\"data\":{\"token\":\"t-1\"}}");
        session.setUserInfo(UserInfo.fromJson("{\"code\":0,\"data\":{\"id\":9,\"nickname\":\"小明\"}}"));
        // Saving the session stores it, publishes it on getUserLiveData and puts its token into
        // the X-Token request header.
        app.saveLoginUserAndRefresh(session);

        assertTrue(app.hasLoginUser());
        assertEquals("小明", app.getUserLiveData().getValue().getUserInfo().getNickname());
        assertEquals("t-1", app.getUserToken());
        assertEquals("t-1", app.getRequestHeaders().get("X-Token"));
        assertEquals("t-1", app.loadLoginUser().getToken());

        app.logout();
        assertFalse(app.hasLoginUser());
        // After logout the token reads as an empty string, not null, from getUserToken and from a
        // freshly loaded session alike.
        assertEquals("", app.getUserToken());
        assertEquals("", app.loadLoginUser().getToken());
    }

    @Test
    public void consentAndFirstRunFlags() {
        AppContext app = AppContext.getInstance();
        assertFalse(app.isPolicyAgreed());
        // After the reset, the app counts as on its first run after an update until
        // markFirstRunDone is called.
        assertTrue(app.isFirstRunAfterUpdate());
        app.setPolicyAgreed(true);
        app.markFirstRunDone();
        assertTrue(app.isPolicyAgreed());
        assertFalse(app.isFirstRunAfterUpdate());
    }

    @Test
    public void clearAllCacheKeepsOnlyTheLoginToken() {
        AppContext app = AppContext.getInstance();
        app.saveUserToken("t-2");
        app.setPolicyAgreed(true);
        app.saveCatalogMenuVersion(5);

        app.clearAllCache();

        // The token survives under login_user_token, read straight from DataCache, while consent,
        // menu version and cached config are reset.
        assertEquals("t-2", DataCache.getInstance().getString("login_user_token"));
        assertFalse(app.isPolicyAgreed());
        // The menu version goes back to 1, not 0, and the cached config becomes null.
        assertEquals(1, app.getCatalogMenuVersion());
        assertNull(app.getCachedConfig());
    }
}
