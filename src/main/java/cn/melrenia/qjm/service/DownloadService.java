/*
 * Downloads an app update package in a bound service and shows its progress in a notification. A
 * client binds with an intent carrying "download_url" and "title". onBind derives the local apk
 * path and the title text, and the client then calls setCallback and startUpdate on the returned
 * binder. startUpdate shows the notification and starts a thread that removes any old file and
 * queues an xUtils HTTP GET. The request's success, error, cancel and progress callbacks post
 * messages to the handler, which updates or cancels the notification and informs the callback.
 * downloadState and the thread's liveness stop a second download from starting while one runs.
 */
package cn.melrenia.qjm.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.callback.DownloadCallback;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.Main;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;

import http.HttpHelper;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadService extends Service {
    /**
     * 下载的文件是否已成功下到本地
     */
    private boolean downloadSuccess;

    /**
     * 下载状态
     */
    private volatile int downloadState;
    /**
     * 从更新提示窗口传递过来的下载地址
     */
    private String downloadUrl;
    /**
     * 本地新版本安装包的存储位置
     */
    private String apkPath;
    /**
     * 下载完成后的回调方法
     */
    private DownloadCallback callback;
    /**
     * Created once in onCreate and handed out by every onBind, so all bound clients share the same
     * callback slot and download state.
     */
    private DownloadBinder binder;
    /**
     * 下载目录名称
     */
    private final String downloadDirName = "download";
    /**
     * 消息通知栏初始化标题
     */
    private String notificationTitleFormat = "正在下载%s";
    private boolean stopped = false;

    /**
     * 下载文件总大小
     */
    private long totalSize;

    /**
     * Built in showNotification; the handler later edits its contentView in place and re-posts it
     * under id 17.
     */
    private Notification notification;
    /**
     * 顶部消息通知对象
     */
    private NotificationManagerCompat notificationManager;
    /**
     * 执行下载的线程
     */
    private Thread downloadThread;
    private Context context = this;

    /**
     * Created while the service is constructed, so messages are handled on the main thread. Codes:
     * 0 finished, -1 failed or cancelled, 1 progress with the percentage in arg1, 2 stop and end
     * the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reports the file first, then removes the notification but keeps the service
                    // running (stopSelf false), so the bound client can still use it.
                    notifyDownloadComplete();
                    stopNotification(false);
                    break;
                case -1:
                    CrashReport.postCatchedException(new RuntimeException("APP更新下载出错了"));
                    // contentView is null once stopNotification has run, so a late error after
                    // completion leaves the notification alone.
                    if (null != notification && null != notification.contentView) {
                        notification.contentView.setTextViewText(R.id.desc, "下载出错,到各个手机市场下载安装新版.");
                        notificationManager.notify(17, notification);
                    }
                    stopNotification(true);
                    break;
                case 1:
                    int progress = msg.arg1;
                    if (null != notification && null != notification.contentView) {
                        final RemoteViews contentView = notification.contentView;
                        // With title "Foo" and arg1 40, the line reads "正在下载Foo(40%)".
                        contentView.setTextViewText(R.id.tv_download_state, notificationTitleFormat + "(" +
                                progress +
                                "%)");
                        //更新进度条对应索引
                        contentView.setProgressBar(R.id.pb_download,
                                100, progress, false);
                        // Re-posting under the same id 17 replaces the foreground notification
                        // instead of adding a second one.
                        notificationManager.notify(17, notification);
                    }
                    break;
                case 2:
                    stopNotification(true);
                    break;
            }
        }
    };

    /**
     * Runs on downloadThread. It deletes a leftover file first because the request is made with
     * auto-resume off and must write a fresh copy.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            final String filePath = apkPath;
            File file = new File(filePath);
            //如果文件存在，则先删除
            if (file.exists() && file.isFile())
                FileUtils.deleteFile(file);
            // download only builds and queues the asynchronous request, so the thread ends soon
            // after; completion is reported through the handler.
            download(downloadUrl, file);
        }
    };

    private void startDownloadThread() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * 通知更新文件已下载完成，随时可以安装
     */
    private void notifyDownloadComplete() {
        // Checks the fixed apkPath rather than the file object the HTTP callback returned. If that
        // path is missing, the callback gets onError with the path instead of onDownloaded.
        File file = new File(apkPath);
        if (!file.exists()) {
            LogUtil.e("下载出错，未找到下载的apk升级文件");
            if (null != callback)
                callback.onError(file.getAbsolutePath());
            return;
        }
        LogUtil.e("正在准备安装的apk文件：" + file);
        if (null != callback)
            callback.onDownloaded(file);
    }

    /**
     * 创建下载进度通知
     */
    private void showNotification() {
        // Builds the notification from a custom RemoteViews layout. On API 26 and up it needs the
        // "qjm_app_update" channel and puts the service in the foreground. Below that it is only
        // posted. Tapping it opens Main.
        long when = System.currentTimeMillis();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_notification_show);
        views.setTextViewText(R.id.tv_download_state, notificationTitleFormat);
        views.setTextViewText(R.id.desc, "正在下载，请勿退出app");

        //点击notification返回主程序
        Intent intent = new Intent(this, Main.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Must be assigned before createNotificationChannel, which reads it.
        notificationManager = NotificationManagerCompat.from(AppContext.getInstance());
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            Notification.Builder builder = new Notification.Builder(this, "qjm_app_update");
            builder.setContent(views);
            builder.setCustomContentView(views);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setContentTitle("当前进度:");
            builder.setContentText("正在下载，请勿关闭网络或者退出App");
            builder.setTicker("正在准备下载新版");
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.mipmap.icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            notification = builder.build();
            // Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // Id 17 is the same one the handler uses for updates and stopNotification cancels.
            startForeground(17, notification);
        } else {
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, "qjm_app_update");
            compatBuilder.setContent(views);
            compatBuilder.setContentIntent(contentIntent);
            compatBuilder.setOngoing(true);
            compatBuilder.setContentTitle("当前进度:");
            compatBuilder.setContentText("正在下载，请勿关闭网络或者退出App");
            compatBuilder.setTicker("正在准备下载新版");
            compatBuilder.setSmallIcon(R.mipmap.icon);
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            compatBuilder.setAutoCancel(true);
            notification = compatBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(17, notification);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        downloadSuccess = false;
        startDownloadThread();
    }

    /**
     * 终止下载
     */
    private void stopNotification(boolean stopSelf) {
        // Marks the notification cancellable, drops its contentView so later handler messages skip
        // updating it, cancels id 17, and optionally ends the service. Interrupting the thread
        // sits in a separate try, so a failure above still lets it run.
        try {
            stopped = true;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView = null;
            notificationManager.cancel(17);
            if (stopSelf)
                stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("停止更新通知栏出错了" + e.getMessage());
            CrashReport.postCatchedException(e);
        }
        try {
            if (null != downloadThread)
                downloadThread.interrupt();
            downloadThread = null;
        } catch (Exception ignore) {

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The local file is "<update cache dir>/<name from the URL>", so the same URL always maps
        // to the same path and the runnable's delete clears the earlier copy.
        downloadUrl = intent.getStringExtra("download_url");
        String apkDirPath = StorageUtils.getCacheDirectory("update");
        apkPath = apkDirPath + "/" + FileUtils.getFileName(downloadUrl);
        LogUtil.e("初始化本地更新文件路径：" + apkPath);
        //消息通知的标题
        notificationTitleFormat = String.format(notificationTitleFormat, intent.getStringExtra("title"));
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    public class DownloadBinder extends Binder {

        /**
         * 注册回调接口的方法，供外部调用
         */
        public void setCallback(DownloadCallback callback) {
            DownloadService.this.callback = callback;
        }

        /**
         * 开始下载更新文件
         */
        public void startUpdate() {
            // Rejects a second start while a request is marked running or the prepare thread is
            // still alive.
            if (downloadState == 1 || (null != downloadThread && downloadThread.isAlive()))
                return;
            downloadState = 1;
            showNotification();
            startDownload();
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void createNotificationChannel() {
        // Creates the channel only when it does not exist yet, so an existing channel keeps the
        // settings it already has.
        String id = "qjm_app_update";
        String name = "版本升级";
        NotificationChannel channel = notificationManager.getNotificationChannel(id);
        if (null == channel) {
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("用于App的新版本升级通知");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 直接下载到文件
     *
     * @param url    下载地址
     * @param output 保存文件
     */
    public void download(final String url, final File output) {
        // Sends a single GET whose body is saved straight to output, with retries and timeouts set
        // below.
        RequestParams params = HttpHelper.buildRequest(url, null, null);
        params.setSaveFilePath(output.getAbsolutePath());
        //设置是否根据Response头信息自动命名
        params.setAutoRename(false);
        //设置是否使用断点续传
        params.setAutoResume(false);
        //设置请求失败重试次数
        params.setMaxRetryCount(3);
        //设置请求超时时间
        params.setConnectTimeout(3000);
        //设置读取超时时间
        params.setReadTimeout(30000);
        //设置是否使用 Cookie
        params.setUseCookie(false);
        // The current time in milliseconds is added as a query parameter, so each request URL
        // differs from the last one and no cached response is reused.
        params.addQueryStringParameter("timesnamp", String.valueOf(new Date().getTime()));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                LogUtil.e("下载完成了,totalSize:" + totalSize);
                if (null != file && file.exists()) {
                    // Success is reported only when the returned file exists; otherwise no message
                    // is sent and the notification stays until the request finishes.
                    handler.sendEmptyMessage(0);
                    downloadSuccess = true;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("下载出错了：" + ex.getMessage());
                ex.printStackTrace();
                CrashReport.postCatchedException(ex);
                // Posts -1 so the notification shows the error and the service stops, then
                // notifies the callback directly. setCallback must be called before startUpdate,
                // since this line uses the callback without a null check.
                handler.sendEmptyMessage(-1);
                callback.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.e("下载新版本被取消了：" + cex.getMessage());
                CrashReport.postCatchedException(cex);
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel, so startUpdate may run again afterwards.
                downloadState = 0;
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // Cleared so the first onLoading with a known length records the size of this
                // download.
                totalSize = 0;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    if (totalSize == 0)
                        totalSize = total;
                    if (isDownloading) {
                        // Integer division already truncates, so floor has no effect. For current
                        // 4,200,000 of total 10,000,000 this gives 42. That value is not a
                        // multiple of 10, so it is only logged. Only 0, 10, …, 100 post a message,
                        // and the same decile can post several times across chunks.
                        int progress = (int) Math.floor(current * 100 / total);
                        LogUtil.d("downloading======> " + current + " / " + total + ", percent：" + progress + "%");
                        if (progress % 10 == 0) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.arg1 = progress;
                            message.sendToTarget();
                        }
                    }
                }
            }
        });
    }
}
