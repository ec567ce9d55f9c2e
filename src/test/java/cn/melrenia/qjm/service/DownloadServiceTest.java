/*
 * Follows an app update from offer to file: UpdateVersionViewModel loads the server's offer,
 * DownloadService is created with the offer's download URL and bound, and the binder's callback
 * receives the saved file. The notification with id 17 must exist once startUpdate returns and be
 * gone once the file is delivered. The saved bytes must equal the file the server serves.
 */
package cn.melrenia.qjm.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.callback.DownloadCallback;
import model.AppVersionInfo;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;
import viewmodel.UpdateVersionViewModel;

/**
 * The download service fetches the file of the version the server offers, showing its progress
 * notification until the file is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadServiceTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
    }

    @Test
    public void theOfferedVersionIsSavedAndItsProgressNotificationGoes() throws Exception {
        List<AppVersionInfo> offers = new ArrayList<>();
        UpdateVersionViewModel model = new UpdateVersionViewModel();
        // observeForever needs no lifecycle owner, so the first offer is collected into a plain
        // list.
        model.getUpdateInfoData().observeForever(offers::add);
        model.loadUpdateInfo();
        Async.await(() -> !offers.isEmpty());

        AppContext app = AppContext.getInstance();
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", offers.get(0).getDownloadUrl())
                .putExtra("title", app.getString(R.string.app_name));
        // The service is created but not started; the intent with the URL and title is handed
        // straight to onBind, and the download begins only with startUpdate.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) controller.get().onBind(intent);
        List<File> saved = new ArrayList<>();
        binder.setCallback(new DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                saved.add(file);
            }

            @Override
            public void onError(String message) {
                // An error fails the test from inside the callback.
                throw new AssertionError(message);
            }
        });
        binder.startUpdate();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(17));

        Async.await(() -> !saved.isEmpty());
        // The expected bytes are read from the server's data folder, given by the stubserver.data
        // property or by a relative default, so the default works only when the test runs from the
        // folder that holds it.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/server/data"), "update", "qjm-4.8.0.apk")),
                Files.readAllBytes(saved.get(0).toPath()));
        // By the time the file is delivered, the progress notification has been removed.
        assertNull(notifications.getNotification(17));
    }
}
