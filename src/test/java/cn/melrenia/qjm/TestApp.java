package cn.melrenia.qjm;

import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.storage.DataCache;
import cn.melrenia.qjm.database.AppDataBase;

/**
 * Robolectric keeps static fields from one test to the next, while each test has a new
 * Application with new files: the app's singletons are pointed at the test's own Application.
 * Also waits for work that the app runs on background threads and hands back on the main thread.
 */
public final class TestApp {
    private TestApp() {
    }

    public static AppContext reset() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        set(AppContext.class, "appInstance", app);
        MMKV.onExit();
        MMKV.initialize(app, null);
        set(DataCache.class, "instance", null);
        set(AppDataBase.class, "instance", null);
        return app;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Lets background work queued so far finish.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
