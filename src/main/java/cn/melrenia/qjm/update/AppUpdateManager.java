/*
 * Runs an in-app upgrade tied to one screen. checkUpdate observes version info from a view model,
 * checks the server's minimum Android level and version code, and then opens the browser, asks the
 * user, or calls startUpdate. startUpdate reuses or cancels a matching system download, installs
 * an earlier cached file, or enqueues a new download whose completion broadcast reaches
 * DownloadCompleteReceiver. Each install goes through verifyAndInstall, then
 * requestInstallPermission, then installApk, and the permission result callback resumes from the
 * stored apkUri. The fields downloadId, updateInfo and apkUri are shared by these callbacks, and a
 * lifecycle observer cancels jobs and calls release on destroy.
 */
package cn.melrenia.qjm.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.tencent.bugly.crashreport.CrashReport;

import download.DownloadJobRecord;

import model.AppVersionInfo;

import viewmodel.UpdateVersionViewModel;

import java.io.File;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;

/**
 * App在线升级管理：检查新版、下载、校验并安装apk.
 */
public class AppUpdateManager {

    /**
     * Owning screen, set to null by release; isActivityAlive treats null as not alive, which stops
     * dialogs and permission requests after release.
     */
    private BaseActivity activity;
    /**
     * Must be registered while the constructor runs, because registerForActivityResult throws once
     * the screen is STARTED; release unregisters it.
     */
    private final ActivityResultLauncher<Intent> installLauncher;

    /**
     * Read once at construction and used by the API-level branches of install and permission
     * handling.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * 当前系统下载任务ID
     */
    private long downloadId = -1;
    /**
     * Set by the checkUpdate observer and null until the first non-null value arrives;
     * verifyAndInstall and the destroy observer read it later.
     */
    private AppVersionInfo updateInfo;

    /**
     * startUpdate creates and registers it only while it is null; release unregisters it and
     * clears it so it is not unregistered twice.
     */
    private DownloadCompleteReceiver downloadReceiver;

    private LifecycleObserver lifecycleObserver;

    /**
     * Verified apk location stored by verifyAndInstall. The permission result callback gets no
     * file, so it installs from this field.
     */
    private Uri apkUri;

    /**
     * Needs a screen that is still being set up, since it attaches the destroy observer and the
     * result launcher to that screen's lifecycle.
     */
    public AppUpdateManager(BaseActivity activity) {
        this.activity = activity;
        registerLifecycleObserver();

        // 注册目标授权操作的结果回调,申请授权安装未知来源app的权限
        installLauncher = activity.registerForActivityResult(
                // 使用Activity合约
                new ActivityResultContracts.StartActivityForResult(),
                // 权限申请结果回调（实现类）
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On RESULT_OK the install resumes with the stored apkUri. Any other
                        // result shows a hint and calls requestInstallPermission again, which
                        // shows the permission dialog again while the permission is still missing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            LogUtil.e("已经打开了安装授权，开始实际的安装");
                            installApk(apkUri);
                        } else {
                            NavigationHelper.showToast(AppContext.getInstance(), "您没有打开[未知来源应用]的选项，请重试.");
                            requestInstallPermission();
                        }
                    }
                }
        );
    }

    /**
     * 开始执行下载更新
     *
     * @param updateInfo 服务器端最新app升级信息
     */
    private void startUpdate(@NonNull AppVersionInfo updateInfo) {
        // 查找系统下载器中等待、运行或暂停中的同一下载任务
        DownloadManagerHelper downloadManagerHelper = DownloadManagerHelper.getInstance();
        // The statuses are DownloadManager bit flags OR-ed together, so one query matches a job in
        // any of the three unfinished states; successful or failed jobs are not found.
        DownloadJobRecord jobRecord = downloadManagerHelper.findJobByUrl(activity, updateInfo.getDownloadUrl(), DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        final boolean hasTask = jobRecord != null;

        // 不走浏览器下载且允许复用时，直接复用已经存在的下载任务
        if (hasTask && !updateInfo.isOpenInBrowser() && updateInfo.isReuseDownload()) {
            // Adopting the existing id lets DownloadCompleteReceiver accept that job's completion
            // broadcast, because it reacts only to downloadId.
            downloadId = jobRecord.jobId;
            LogUtil.e("系统下载器队列中，已经有相同下载目标的任务了:" + jobRecord);
        } else if (hasTask) { // 开始下载前先取消已经存在的同名任务
            // When the job is not reused, it is cancelled so the old download does not keep
            // running beside a new download or the browser download.
            downloadManagerHelper.cancelJob(activity, jobRecord.jobId);
        }

        // 如果服务器端要求直接通过浏览器下载最新apk包，则开启浏览器并进行下载
        if (updateInfo.isOpenInBrowser()) {
            if (updateInfo.isLogoutRequired()) {
                AppContext.getInstance().logout();
            }
            NavigationHelper.openBrowser(activity, updateInfo.getDownloadUrl());
            // The browser path returns before a receiver is registered, because no system download
            // job is tracked for it.
            return;
        }

        //注册广播接收者，监听下载状态
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
            // Android 13+ 注册广播时需要指定导出标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(downloadReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        null,
                        null,
                        Context.RECEIVER_EXPORTED
                );
            } else {
                activity.registerReceiver(
                        downloadReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        null,
                        null
                );
            }
        }

        // 复用已经存在的下载任务时，等待其完成广播即可
        if (hasTask && updateInfo.isReuseDownload()) {
            // A reused job is still unfinished, so installation waits for its completion broadcast
            // instead of looking for a cached file.
            return;
        }

        // 允许复用时，若本地已经存在下载好的apk，则直接从缓存安装
        if (updateInfo.isReuseDownload()) {
            final File apkFile;
            // The default file name comes from the download URL through FileUtils.getFileName; a
            // blank name skips the cache check and falls through to a new download.
            String apkName = FileUtils.getFileName(updateInfo.getDownloadUrl());
            if (jobRecord != null && !CommonTextUtils.isBlank(jobRecord.saveFileUri.getLastPathSegment())) { // 优先从下载任务记录中获取文件名
                apkName = jobRecord.saveFileUri.getLastPathSegment();
            }
            if (!CommonTextUtils.isBlank(apkName)) { // 如果文件名不空，验证本地是否已经存在本地文件
                // The cached apk is looked up under the app-specific external "update" directory.
                String apkPath = activity.getExternalFilesDir("update") + "/" + apkName;
                apkFile = new File(apkPath);
                if (apkFile.isFile() && apkFile.exists()) {
                    LogUtil.e("新版apk文件已经存在,开始从上次下载好的缓存安装.");
                    // 界面仍存活，且无需申请或已获取安装未知应用权限时，先让用户确认安装
                    if (isActivityAlive() && (sdkVersion < 26 || sdkVersion >= 30 || activity.getPackageManager().canRequestPackageInstalls())) {
                        DialogUtils.showCancelableDialog(
                                activity,
                                "安装App更新",
                                "我们已经为您准备好新版" + activity.getResources().getString(R.string.app_name) + ",即将开始安装.",
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                        // Confirming still checks the SHA-1 first, so a stale or
                                        // damaged cached file is rejected and deleted rather than
                                        // installed.
                                        verifyAndInstall(Uri.fromFile(apkFile));
                                    }
                                },
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                        // Declining deletes the cached file, so the next
                                        // startUpdate downloads again instead of offering the same
                                        // file, and any tracked job is cancelled.
                                        if (apkFile.exists()) {// 如果文件存在，清理本地文件
                                            apkFile.delete();
                                            if (downloadId > 0) { // 如果任务也存在，取消下载任务
                                                DownloadManagerHelper.getInstance().cancelJob(activity, downloadId);
                                            }
                                        }
                                    }
                                }).show();
                    } else {
                        verifyAndInstall(Uri.fromFile(apkFile));
                    }
                    return;
                }
            }
        }

        // 提示用户已经在下载中，准备好以后用户手动进行安装
        NavigationHelper.showToastDuration(AppContext.getInstance(), "已提交更新请求,在准备好时,App将为您开启安装.", 5000);

        // 加入系统下载器开始下载App安装包
        downloadId = DownloadLauncher.getInstance().enqueue(activity, updateInfo);
    }

    /**
     * 安装apk
     *
     * @param fileUri 安装包位置
     */
    private void installApk(Uri fileUri) {
        // apkUri stays null until verifyAndInstall accepts a file, so the permission callback can
        // arrive here with null.
        if (fileUri == null) {
            return;
        }
        // 7.0 才需要对共享文件适配
        final String providerName = activity.getPackageName() + ".provider";
        // Only the path part of the URI is used, so it must name a real file for FileProvider to
        // map it.
        File apk = new File(fileUri.getPath());
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        if (sdkVersion >= Build.VERSION_CODES.N) {
            // For this manufacturer, getUriForFile can throw IllegalArgumentException when the
            // file lies outside the provider's mapped paths. The fallback then copies the apk into
            // the cache "update" directory and maps the copy.
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    fileUri = FileProvider.getUriForFile(activity, providerName, apk);
                } catch (IllegalArgumentException e) {
                    // 把需要安装的文件拷贝到应用缓存目录后再生成uri
                    final File cacheDir = new File(StorageUtils.getCacheDirectory("update"));
                    final File newApkFile = new File(cacheDir, apk.getName());
                    // A leftover copy from an earlier attempt is removed first, so the copy step
                    // writes a fresh file.
                    if (newApkFile.exists()) { // 先删除掉已经存在的文件副本
                        newApkFile.delete();
                    }
                    try {
                        FileUtils.copyFile(apk.getAbsolutePath(), newApkFile.getAbsolutePath());
                        fileUri = FileProvider.getUriForFile(activity, providerName, newApkFile);
                    } catch (Exception exception) {
                        // This exception is thrown before the start-activity try block below, so
                        // its catch does not handle it.
                        throw new IllegalArgumentException("此华为设备，即使通过自定义方式也无法安装apk.", exception);
                    }
                }
            } else {
                fileUri = FileProvider.getUriForFile(activity, providerName, apk);
            }
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            // Android 7.0以前
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }

        try {
            // When the screen is gone, the intent starts from the application context; that is why
            // FLAG_ACTIVITY_NEW_TASK is added above.
            if (isActivityAlive()) {
                activity.startActivity(install);
            } else {
                AppContext.getInstance().startActivity(install);
            }
        } catch (Exception e) {
            // A failed start is logged, sent to the crash reporter, and shown to the user as a
            // toast.
            LogUtil.e("安装apk失败:" + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            Toast.makeText(AppContext.getInstance(), "安装升级出现错误，请重试或到各手机商店下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A screen that is only stopped or paused still counts as alive; only null or DESTROYED does
     * not.
     */
    private boolean isActivityAlive() {
        if (activity == null) return false;

        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        return state != Lifecycle.State.DESTROYED;
    }

    /**
     * 注册view的生命周期回调
     */
    private void registerLifecycleObserver() {
        // 绑定到生命周期，监听UI层的销毁，并在销毁时，执行相关的无用资源清理
        lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // downloadId is -1 until startUpdate adopts or enqueues a job, so without a job no
                // cleanup is done.
                if (downloadId > 0) {
                    DownloadManagerHelper downloadManagerHelper = DownloadManagerHelper.getInstance();
                    // 不复用下载时取消下载任务，否则只清理下载失败的任务.
                    if (!getUpdateInfo().isReuseDownload()) {
                        downloadManagerHelper.cancelJob(activity, downloadId);
                    } else {
                        DownloadJobRecord record = downloadManagerHelper.getJobRecord(activity, downloadId);
                        if (record != null && record.status == DownloadManager.STATUS_FAILED) {
                            downloadManagerHelper.cancelJob(activity, downloadId);
                        }
                    }
                }
                // release runs here while the lifecycle is already DESTROYED; it removes this
                // observer and nulls activity, so nothing after this line may use activity.
                release();
                DefaultLifecycleObserver.super.onDestroy(owner);
            }
        };
        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * 实际检查服务器端更新的方法
     *
     * @param onlyBrowser 是否仅仅在浏览器中打开
     */
    public void checkUpdate(boolean onlyBrowser) {
        // The view model is scoped to the activity, so calls from the same screen share one
        // instance and its loaded data.
        final UpdateVersionViewModel updateVersionViewModel = new ViewModelProvider(activity).get(UpdateVersionViewModel.class);
        // Tied to the activity's lifecycle, the LiveData observer receives values only while the
        // screen is at least STARTED and is removed on destroy.
        updateVersionViewModel.getUpdateInfoData().observe(activity, new Observer<AppVersionInfo>() {
            @Override
            public void onChanged(@Nullable AppVersionInfo updateInfo) {
                if (updateInfo == null) {
                    LogUtil.e("没有获取到升级信息.");
                    return;
                }
                // 保存当前新版本信息
                AppUpdateManager.this.updateInfo = updateInfo;
                LogUtil.e("新版apk下载url：" + updateInfo.getDownloadUrl());

                // Browser-only mode acts only on the server's browser-update settings. It never
                // starts a system download or shows a dialog, and it returns even when that
                // setting is disabled.
                if (onlyBrowser) { // 只检查是否使用浏览器直接下载
                    if (updateInfo.getBrowserUpdate().isEnabled()) {
                        if (updateInfo.isLogoutRequired()) {
                            AppContext.getInstance().logout();
                        }
                        // Both checks compare server minimums with local values. A minimum version
                        // code of 250 passes against the fixed 271 and 300 fails; a minimum SDK of
                        // 26 passes on an API 29 device.
                        boolean highVersionCodeToOpen = updateInfo.getBrowserUpdate().getMinVersionCode() <= 271;
                        boolean androidVersionCodeEnough = updateInfo.getBrowserUpdate().getMinSdkVersion() <= Build.VERSION.SDK_INT;
                        // 如果当前App版本与Android版本都满足要求，则提示用户直接使用浏览器下载。
                        if (highVersionCodeToOpen && androidVersionCodeEnough) {
                            NavigationHelper.showToast(AppContext.getInstance(), "发现新版本,已经启动浏览器进行下载,完成后手动点击安装.");
                            NavigationHelper.openBrowser(activity, updateInfo.getDownloadUrl());
                        }
                    }
                    return;
                }

                // The same comparison as the browser branch, applied to the regular update
                // settings; with a minimum of 271, the check passes.
                boolean highVersionCode = updateInfo.getMinVersionCode() <= 271;
                boolean validAndroidVersion = updateInfo.getMinSdkVersion() <= Build.VERSION.SDK_INT;
                // The SDK check comes first, so a device that fails both checks sees only the
                // "system too old" message.
                if (!validAndroidVersion) { // 新版最低Android版本对当前手机操作系统过高
                    if (isActivityAlive()) {
                        DialogUtils.showDialogWithListener(
                                activity,
                                "发现新版,但无法升级",
                                "由于您的手机系统过于老旧，无法安装新版App.",
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                    } else {
                        NavigationHelper.showToast(AppContext.getInstance(), "由于您的手机系统过于老旧，无法安装新版App.");
                    }
                    return;
                }
                // A version code that is too low blocks the update only when the server has not
                // asked for a browser download. For example, a minimum of 300 with isOpenInBrowser
                // set still reaches startUpdate, which opens the browser.
                if (!highVersionCode && !updateInfo.isOpenInBrowser()) { // 当前版本低于可在线升级的最低版本，且不走浏览器下载
                    if (isActivityAlive()) {
                        DialogUtils.showDialogWithListener(
                                activity,
                                "发现新版,但无法升级",
                                "您当前安装的App版本无法直接在线升级,请卸载后到各手机App市场安装最新版.",
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                    } else {
                        NavigationHelper.showToast(AppContext.getInstance(), "您当前安装的App版本,无法直接在线升级,请卸载后到各手机App市场安装最新版");
                    }
                    return;
                }
                // Dialogs and downloads need a live screen; when it is gone, the value is stored
                // but only logged.
                if (isActivityAlive()) {
                    if (!updateInfo.isForceUpdate()) { // 非强制更新时，提示用户同意更新或者放弃更新
                        new AlertDialog.Builder(activity)
                                .setTitle("发现新版本：v" + updateInfo.getVersionName())
                                .setMessage(updateInfo.getDescription()) // 发布描述
                                .setCancelable(false)
                                .setPositiveButton("确定更新", new DialogInterface.OnClickListener() { // 直接确定更新，开始下载App更新最新apk包
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startUpdate(updateInfo);
                                    }
                                })
                                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() { // 用户主动取消更新
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else { // 服务器端强制要求立即更新时,自动执行下载更新任务
                        // A forced update skips the confirm dialog and starts downloading at once.
                        startUpdate(updateInfo);
                    }
                } else {
                    LogUtil.e("当前Context已经被销毁，无法回调执行后续操作.");
                }
            }
        });
        // Loading starts after the observer is attached; the result arrives through onChanged
        // above.
        updateVersionViewModel.loadUpdateInfo();
    }

    /**
     * 调用者在 onDestroy 手动执行，防止资源泄露
     */
    public void release() {
        LogUtil.e("UI层已经销毁，正在执行更新模块相关无用资源清理");
        // Called as the screen is destroyed (its lifecycle is already DESTROYED then), so the
        // receiver goes whenever the screen is still known.
        if (downloadReceiver != null && activity != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (lifecycleObserver != null && activity != null) {
            activity.getLifecycle().removeObserver(lifecycleObserver);
        }
        if (installLauncher != null) {
            // Once the launcher is unregistered, a pending permission result no longer reaches the
            // callback set up in the constructor.
            installLauncher.unregister();
        }

        // Clearing the reference stops this object from holding the destroyed screen, and
        // isActivityAlive returns false from now on.
        activity = null;
    }

    /**
     * @return 获取当前最新的版本更新信息
     */
    public AppVersionInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * 校验文件
     *
     * @param apkFileUri uri
     */
    protected void verifyAndInstall(Uri apkFileUri) {
        // A null URI or a missing file is reported to the crash reporter and shown as a toast, and
        // the download job is left as it is.
        if (apkFileUri == null || !new File(apkFileUri.getPath()).exists()) {
            CrashReport.postCatchedException(new RuntimeException("apkFile：" + apkFileUri + "文件不存在"));
            LogUtil.e("apkFile：" + apkFileUri + ",文件不存在,无法安装升级");
            Toast.makeText(AppContext.getInstance(), "安装升级出现错误，请重试或到各手机商店下载", Toast.LENGTH_LONG).show();
            return;
        }
        // Logout happens before the checksum check, so it also runs when verification then fails.
        if (updateInfo.isLogoutRequired()) {
            AppContext.getInstance().logout();
        }
        // 校验下载文件的sha1，不一致或无法计算时删除本地文件并取消下载任务
        File apkFile = new File(apkFileUri.getPath());
        String sha1 = IdentityUtils.computeDigest(apkFile, IdentityUtils.DigestAlgorithm.SHA1);
        // Verification is skipped when the server gives no SHA-1. Otherwise a blank computed
        // digest counts as a mismatch, and both sides are upper-cased, so "ab12" matches "AB12".
        if (updateInfo != null && !CommonTextUtils.isBlank(updateInfo.getSha1()) && (CommonTextUtils.isBlank(sha1) || !updateInfo.getSha1().toUpperCase().equals(sha1.toUpperCase()))) {
            LogUtil.e("升级文件校验失败: 服务器端配置的sha1：" + updateInfo.getSha1() + ",下载文件计算的sha1: " + sha1);
            CrashReport.postCatchedException(new RuntimeException("升级文件校验失败: 服务器端配置的sha1：" + updateInfo.getSha1() + ",下载文件计算的sha1: " + sha1));
            Toast.makeText(AppContext.getInstance(), "升级文件不完整.请重启app再次更新或到手机商店下载最新版.", Toast.LENGTH_LONG).show();
            // The bad file is deleted and the tracked job cancelled, so the next attempt downloads
            // again instead of reusing the damaged file from cache.
            FileUtil.deleteFileOrDir(apkFile);
            if (downloadId > 0) {
                DownloadManagerHelper.getInstance().cancelJob(activity, downloadId);
            }
            return;
        }
        // 校验通过，申请安装权限后开始安装.
        this.apkUri = apkFileUri;
        requestInstallPermission();
    }

    /**
     * 请求安装权限
     */
    public void requestInstallPermission() {
        // Does nothing when the screen is not alive, which includes any time after release.
        if (isActivityAlive()) {
            // 对于API26~29的设备,先判断是否已获取安装未知应用的权限，获取后再进行安装，否则先进行权限申请
            if (sdkVersion >= 26 && sdkVersion < 30) {
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("打开权限以安装更新")
                            .setMessage("我们已经为您准备好新版,如需安装,请手动打开[安装未知来源应用]选项.")
                            .setCancelable(false)
                            .setPositiveButton("开启并安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 发起安装未知来源应用的授权请求
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    // The "package:" data opens the setting for this app directly,
                                    // and the result comes back to installLauncher's callback from
                                    // the constructor.
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    installLauncher.launch(intent, ActivityOptionsCompat.makeBasic());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    installApk(apkUri);
                }
            } else {// 其他系统版本直接安装
                installApk(apkUri);
            }
        }
    }


    /**
     * 监听系统下载器是否处理完了新版更新安装包
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * 接收下载任务管理器的广播，并进行逻辑处理
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completions of other downloads, or of a job replaced by a later enqueue, are ignored
            // because only the current downloadId matches. -1 is both the default for a missing
            // extra and the untracked value, so it is rejected.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long tempId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (tempId == downloadId && tempId != -1) {
                    DownloadManagerHelper downloadManagerHelper = DownloadManagerHelper.getInstance();
                    // The preferred source is the saved file URI from the job record, when it has
                    // a non-blank path.
                    DownloadJobRecord jobRecord = downloadManagerHelper.getJobRecord(context, downloadId);
                    if (jobRecord != null && jobRecord.saveFileUri != null && !CommonTextUtils.isBlank(jobRecord.saveFileUri.getPath())) {
                        verifyAndInstall(jobRecord.saveFileUri);
                        return;
                    }
                    // As a fallback, the download manager is asked for the file URI, the unusual
                    // state is reported, and verifyAndInstall still runs; it rejects a null or
                    // missing file.
                    DownloadManager downloadManager = downloadManagerHelper.getDownloadManager(context);
                    Uri downloadUri = downloadManager.getUriForDownloadedFile(tempId);
                    CrashReport.postCatchedException(new RuntimeException("App更新下载完毕,但状态异常:jobRecord= " + jobRecord + ",jobRecord.downloadSaveFileUri =" + (jobRecord != null ? jobRecord.saveFileUri : null) + ",downloadUri:" + downloadUri));
                    verifyAndInstall(downloadUri);
                }
            }
        }
    }
}
