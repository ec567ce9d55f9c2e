/*
 * Runs MenuLoader against the test server through three sources in turn: a fresh server config,
 * then the cache that first load wrote, then the bundled asset once the cache is deleted. Answer
 * records each callback, and Async.await polls done because loadMenu answers asynchronously.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.menu.model.MenuConfig;
import app.storage.DataCache;
import callback.ResponseCallback;
import cn.melrenia.qjm.AppContext;
import testsupport.Async;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class MenuLoaderTest {

    /** What a loadMenu answered: the config and whether it came from the cache or the asset. */
    private static final class Answer implements ResponseCallback<MenuConfig> {
        MenuConfig menu;
        /**
         * Boxed, so that null means no success yet; done can then tell a missing answer from
         * fromCache false.
         */
        Boolean fromCache;
        String error;

        @Override
        public void onSuccess(boolean fromCache, MenuConfig data) {
            this.fromCache = fromCache;
            this.menu = data;
        }

        @Override
        public void onError(String message) {
            this.error = message;
        }

        boolean done() {
            return fromCache != null || error != null;
        }
    }

    @Before
    public void startServer() {
        Server.start();
        // Deleting the cached menu before each test makes the first load start without a cache.
        DataCache.getInstance().deleteCache("config_slider_catalog_menu_list_cache");
    }

    @Test
    public void menuComesFromTheServerThenFromTheCacheOtherwiseFromTheAsset() {
        AppContext app = AppContext.getInstance();

        // network: the server's newer config (version 2, with the game entry the asset lacks) is kept
        Answer fromServer = new Answer();
        // The last argument is the version the app already has; 0 is older than the server's 2, so
        // the server sends its config.
        new MenuLoader(app, "fy", false).loadMenu(fromServer, 0);
        Async.await(fromServer::done);
        assertFalse(fromServer.fromCache);
        assertEquals(2, fromServer.menu.getVersion());
        assertEquals(14, fromServer.menu.getLeftMenu().getItems().size());
        // The loader saves the new version and the config in AppContext, and the next load relies
        // on them.
        assertEquals(2, app.getCatalogMenuVersion());
        assertNotNull(app.getCatalogMenuCache());

        // the app already has version 2: the server sends nothing new, the cached config is used
        Answer fromCache = new Answer();
        new MenuLoader(app, "fy", false).loadMenu(fromCache, 2);
        Async.await(fromCache::done);
        assertTrue(fromCache.fromCache);
        assertEquals(2, fromCache.menu.getVersion());

        // no cache: the bundled android-menu.json
        DataCache.getInstance().deleteCache("config_slider_catalog_menu_list_cache");
        Answer fromAsset = new Answer();
        // With the cache gone, the answer comes from the bundled asset and is still reported
        // through the same fromCache flag as a cache hit.
        new MenuLoader(app, "fy", true).loadMenu(fromAsset, 0);
        Async.await(fromAsset::done);
        assertTrue(fromAsset.fromCache);
        assertEquals(1, fromAsset.menu.getVersion());
        // Version 1 with 13 left items, against the server's 2 with 14, tells the asset apart from
        // the server's config.
        assertEquals(13, fromAsset.menu.getLeftMenu().getItems().size());
        assertTrue(fromAsset.menu.isValid());
    }
}
