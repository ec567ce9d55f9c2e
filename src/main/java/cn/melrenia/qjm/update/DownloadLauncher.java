package cn.melrenia.qjm.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.FileUtils;

import model.AppVersionInfo;

/**
 * Hands the download of a new app version to the system download manager.
 */
public class DownloadLauncher {
    private static final DownloadLauncher INSTANCE = new DownloadLauncher();

    public static DownloadLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the apk as the app's external files "update/<file name of the URL>", where
     * AppUpdateManager looks for it, and returns the download id.
     */
    public long enqueue(Context context, AppVersionInfo updateInfo) {
        String url = updateInfo.getDownloadUrl();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(context.getString(R.string.app_name))
                .setDescription("v" + updateInfo.getVersionName())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, "update", FileUtils.getFileName(url));
        // The returned id is what getJobRecord and cancelJob take to find this job later.
        return DownloadManagerHelper.getInstance().getDownloadManager(context).enqueue(request);
    }
}
