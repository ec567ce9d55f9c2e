/*
 * Exercises two background database helpers: EntityExecutor's play URL cache, written through
 * AppContext and read back by name, and ItemExecutor's search history, read twelve newest at a
 * time. Writes and reads are asynchronous and answer through callbacks, so every check polls,
 * calling TestApp.settle between reads until the expected row appears or disappears.
 */
package cn.melrenia.qjm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.database.executer.EntityExecutor;
import cn.melrenia.qjm.database.executer.ItemExecutor;
import entity.ApiResult;
import entity.ItemRecord;
import testsupport.Async;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Looks up one cached entry by name and blocks until the callback has run; the separate flag
     * list is needed because a missing entry answers with null, which the reference alone could
     * not tell apart from no answer yet.
     */
    private static ApiResult load(String name) throws InterruptedException {
        AtomicReference<ApiResult> found = new AtomicReference<>();
        List<Boolean> answered = new ArrayList<>();
        EntityExecutor.getInstance().loadByName(result -> {
            found.set(result);
            answered.add(true);
        }, name);
        Async.await(() -> !answered.isEmpty());
        return found.get();
    }

    @Test
    public void playUrlCacheSavesFindsAndExpiresAfterSevenDays() throws Exception {
        AppContext app = AppContext.getInstance();
        app.cacheValue("vid-1", "https://vod.photo-cdn.example/1.m3u8");
        // After clearMemory the test waits for the value to be found in the database, so the read
        // through the app below has a stored row to find.
        app.clearMemory();
        while (load("vid-1") == null) {
            TestApp.settle();
        }
        AtomicReference<ApiResult> viaApp = new AtomicReference<>();
        app.loadCacheOrFetch("vid-1", viaApp::set);
        Async.await(() -> viaApp.get() != null);
        assertEquals("https://vod.photo-cdn.example/1.m3u8", viaApp.get().getPlayUrl());

        ApiResult old = ApiResult.create("vid-old", "https://vod.photo-cdn.example/old.m3u8");
        // Cache times are in seconds: eight days back is 8 × 24 × 3600 = 691200 seconds before
        // now, older than the seven days the test expects clearExpired to allow, while vid-1,
        // saved just now, must survive.
        old.setCacheTime(System.currentTimeMillis() / 1000 - 8 * 24 * 3600);
        EntityExecutor.getInstance().saveItems(old);
        while (load("vid-old") == null) {
            TestApp.settle();
        }

        EntityExecutor.getInstance().clearExpired();
        while (load("vid-old") != null) {
            TestApp.settle();
        }
        assertNotNull(load("vid-1"));
    }

    @Test
    public void searchHistoryKeepsTheNewestAndReplacesARepeatedKeyword() throws Exception {
        ItemExecutor executor = ItemExecutor.getInstance();
        // Fourteen keywords go in, two more than the twelve read back; re-adding 词3 must then move
        // it to the top rather than add a second row.
        for (int i = 1; i <= 14; i++) {
            add("词" + i);
        }
        List<ItemRecord> items = add("词3");
        assertEquals(12, items.size());
        assertEquals("词3", items.get(0).getKeywords());
        assertEquals("词14", items.get(1).getKeywords());
        assertEquals(1, items.stream().filter(item -> item.getKeywords().equals("词3")).count());

        executor.clearAll();
        // clearAll also runs in the background, so the test waits until a read finds the history
        // empty.
        while (!newest().isEmpty()) {
            TestApp.settle();
        }
    }

    private static List<ItemRecord> newest() throws InterruptedException {
        AtomicReference<List<ItemRecord>> items = new AtomicReference<>();
        // Reads at most twelve records, newest first, which is the order that add relies on.
        ItemExecutor.getInstance().loadItems(items::set, 12);
        Async.await(() -> items.get() != null);
        return items.get();
    }

    /**
     * Adds a keyword and waits until it is the newest.
     */
    private static List<ItemRecord> add(String keyword) throws InterruptedException {
        ItemExecutor.getInstance().replaceItems(new ItemRecord(keyword));
        List<ItemRecord> items = newest();
        // Each add waits until its keyword heads the list, so the fourteen adds are stored in a
        // known order before the repeat.
        while (items.isEmpty() || !items.get(0).getKeywords().equals(keyword)) {
            TestApp.settle();
            items = newest();
        }
        return items;
    }
}
