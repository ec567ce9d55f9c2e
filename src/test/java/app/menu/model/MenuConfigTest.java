/*
 * Parses the bundled android-menu.json asset through MenuConfig and checks the two trees it
 * yields: the left menu, and the main tab menu of MenuThemeItem nodes with their children. A reply
 * carrying an error code must throw AppException instead of giving a config.
 */
package app.menu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.config.FragmentType;
import app.storage.AppException;
import theme.MenuThemeItem;

@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest {

    /**
     * Reads the whole asset as UTF-8, so the Chinese titles compare equal; try-with-resources
     * closes the stream.
     */
    private static String bundledMenu() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("android-menu.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bundledMenuParsesIntoLeftAndMainTrees() throws Exception {
        MenuConfig config = MenuConfig.parse(bundledMenu());

        assertTrue(config.isSuccess());
        // left tree: sorted by descending order
        assertEquals(13, config.getLeftMenu().getSize());
        assertEquals("cn.melrenia.qjm.ui.SearchActivity", config.getLeftMenu().getItems().get(0).getSource().getClassName());
        assertEquals(FragmentType.ACTIVITY, config.getLeftMenu().getItems().get(0).getSource().getType());

        // main tree: the node that needs a newer app version is skipped
        assertEquals(3, config.getMainMenu().getSize());
        assertEquals("#D32F2F", config.getMainMenu().getListConfig().getTheme().getColorCode());
        MenuThemeItem home = config.getMainMenu().getItems().get(0);
        assertEquals("首页", home.getTitle().getText());
        assertTrue(home.isSelected());
        // The home tab shows its five children in a view pager, while the video tab uses a
        // waterfall layout without one.
        assertTrue(home.getSource().isViewPager());
        assertEquals(5, home.getItems().size());
        assertEquals("推荐", home.getItems().get(0).getDisplayTitle());
        // children take the parent's list config
        assertEquals(3, home.getItems().get(0).getDynamicConfig().getCompactCount());
        assertEquals("https://h5.portal.example/service/index.html", home.getItems().get(2).getSource().getParams().get("url"));

        MenuThemeItem video = config.getMainMenu().getItems().get(1);
        assertEquals(LayoutStyle.Waterfall, video.getLayoutStyle());
        assertFalse(video.getSource().isViewPager());
    }

    @Test(expected = AppException.class)
    public void anErrorCodeFailsTheParse() throws Exception {
        // errcode 1 fails the parse even though version and list are present.
        MenuConfig.parse("{\"errcode\":1,\"version\":2,\"list\":{}}");
    }
}
