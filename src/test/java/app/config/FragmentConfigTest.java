/*
 * Checks how FragmentConfig turns links into targets. fromUrl maps tel, mailto and other schemes
 * to system types and leaves web pages as NONE. parse reads an app route, with its class, decoded
 * query and flags. createConfig wraps a plain page in the in-app browser.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentConfigTest {

    @Test
    public void linksAreSortedIntoSystemTargetsRoutesAndWebPages() throws Exception {
        assertEquals(FragmentType.SYS_TEL, FragmentConfig.fromUrl(0, "tel:0571-1234", false).getType());
        assertEquals(FragmentType.SYS_MAIL, FragmentConfig.fromUrl(0, "mailto:news@portal.example", false).getType());
        FragmentConfig other = FragmentConfig.fromUrl(0, "weixin://dl/scan", false);
        assertEquals(FragmentType.URL_SCHEMA, other.getType());
        // The raw link is kept in the params under the key url_scheam, spelled that way.
        assertEquals("weixin://dl/scan", other.getParams().get("url_scheam"));
        // a web page stays in the web view
        assertEquals(FragmentType.NONE, FragmentConfig.fromUrl(0, "https://h5.portal.example/a.html", false).getType());

        // The percent-encoded keyword decodes to 春, and private=true marks the route private while
        // it still needs no login.
        FragmentConfig route = FragmentConfig.parse(0, "qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.SearchActivity&keywords=%E6%98%A5&private=true", false);
        assertEquals(FragmentType.ACTIVITY, route.getType());
        assertEquals("cn.melrenia.qjm.ui.SearchActivity", route.getComponent().getClassName());
        assertEquals("春", route.getParams().get("keywords"));
        assertTrue(route.isPrivate());
        assertFalse(route.requiresLogin());
        assertTrue(route.isValid());
        assertEquals("春", route.getArguments().getString("keywords"));
    }

    @Test
    public void anAdTargetOpensItsRouteOrItsPageInTheAppBrowser() {
        FragmentConfig page = FragmentConfig.createConfig(1, "https://h5.portal.example/a.html", false);
        assertEquals("cn.melrenia.qjm.ui.InternalBrowser", page.getClassName());
        assertEquals("https://h5.portal.example/a.html", page.getParams().get("url"));
        // An empty link gives no target, so the config is not valid.
        assertFalse(FragmentConfig.createConfig(1, "", false).isValid());
    }
}
