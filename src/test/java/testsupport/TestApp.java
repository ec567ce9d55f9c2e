package testsupport;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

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
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        set(AppContext.class, "appInstance", app);
        MMKV.onExit();
        MMKV.initialize(app, null);
        set(DataCache.class, "instance", null);
        set(AppDataBase.class, "instance", null);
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
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
