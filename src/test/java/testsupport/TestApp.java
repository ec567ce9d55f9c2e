package testsupport;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.x;

import java.lang.reflect.Field;

import app.menu.MenuLoader;
import app.menu.model.MenuConfig;

import app.storage.DataCache;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.database.AppDataBase;

/**
 * Robolectric keeps static fields from one test to the next, while each test has a new
 * Application with new files: the app's singletons are pointed at the test's own Application.
 * settle() lets background work that the app queued so far finish.
 */
public final class TestApp {
    private TestApp() {
    }

    public static AppContext reset() throws Exception {
        // Order matters: the statics below must point at this Application before MMKV, the cleared
        // singletons and initUserInfo use them.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        set(AppContext.class, "appInstance", app);
        // xUtils keeps the first Application it is given; the app's cache folders (StorageUtils) come from it
        set(x.Ext.class, "app", app);
        // xUtils drops a click of an @Event method within 300 ms of the last one, timed in a static
        set(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        // Closing MMKV first makes initialize open it again under this test's files.
        MMKV.onExit();
        MMKV.initialize(app, null);
        set(DataCache.class, "instance", null);
        set(AppDataBase.class, "instance", null);
        // Runs last, after the storage singletons were cleared, so the user info is read from this
        // test's storage.
        app.initUserInfo();
        return app;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets background work queued so far finish.
     */
    public static void settle() throws InterruptedException {
        // Ten rounds of 10 ms, about 100 ms in all. Work that takes longer is not waited for.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The menu config the stand-in server sends, as the app loads it.
     */
    public static MenuConfig serverMenu() {
        // Async.answer waits for the loaded menu, so an error from the server fails the test.
        return Async.answer(callback -> new MenuLoader(AppContext.getInstance(), "fy", false).loadMenu(callback, 0));
    }
}
