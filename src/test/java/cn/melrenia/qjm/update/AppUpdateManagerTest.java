package cn.melrenia.qjm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.ui.UserCenter;
import model.AppVersionInfo;
import testsupport.Server;
import testsupport.TestApp;
import viewmodel.UpdateVersionViewModel;

/**
 * The in-app update: a newer version offered by the server is confirmed by the user and handed
 * to the system download manager, saved where the update manager looks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
    }

    /**
     * The host screen publishes the (logged-out) session as it starts and the live data is
     * static: leave none published, as at a fresh start.
     */
    @After
    public void tearDown() {
        AppContext.getInstance().getUserLiveData().setValue(null);
    }

    @Test
    public void aConfirmedUpdateIsDownloadedByTheSystemDownloadManager() throws Exception {
        // The manager is built on the created screen before start and resume, so the later
        // lifecycle steps, including destroy, come after it exists.
        ActivityController<UserCenter> controller = Robolectric.buildActivity(UserCenter.class).create();
        UserCenter activity = controller.get();
        AppUpdateManager manager = new AppUpdateManager(activity);
        controller.start().resume();

        manager.checkUpdate(false);
        // Runs the main-thread work the check queued. The update info is then set by hand below,
        // not taken from the server's answer.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog title is built from version_name: "4.8.0" is shown as "v4.8.0".
        AppVersionInfo info = AppVersionInfo.parse("{\"code\":0,\"data\":{\"version_code\":280,"
                + "\"version_name\":\"4.8.0\",\"description\":\"修复问题\","
                + "\"download_url\":\"https://www.portal.example/app/qjm-4.8.0.apk\"}}");
        // A ViewModelProvider on the same activity returns the model already scoped to it, so this
        // value reaches that model's observers.
        UpdateVersionViewModel model = new ViewModelProvider(activity).get(UpdateVersionViewModel.class);
        ((MutableLiveData<AppVersionInfo>) model.getUpdateInfoData()).setValue(info);

        // getLatestDialog gives null if no dialog was shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("发现新版本：v4.8.0", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's main-thread work run before the download manager's shadow is read.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager downloads = DownloadManagerHelper.getInstance().getDownloadManager(activity);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        // The job's id is the manager's own (it cancels or installs by it).
        Field idField = AppUpdateManager.class.getDeclaredField("downloadId");
        idField.setAccessible(true);
        DownloadManager.Request request = shadow.getRequest(idField.getLong(manager));
        assertNotNull(request);
        assertEquals("https://www.portal.example/app/qjm-4.8.0.apk", shadowOf(request).getUri().toString());
        // The file name is the last segment of the download URL, saved under an update folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/update/qjm-4.8.0.apk"));
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Exactly one completion receiver while the screen lives.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());

        // The screen goes: its receiver of finished downloads goes with it.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
    }
}
