/*
 * Checks and registers the app's notification channels through the application-wide Context.
 * isChannelEnabled reports whether notifications on one channel can show. Below Android 8.0 it
 * falls back to the app-level notification switch. When the channel is not yet registered, it
 * calls createNotificationChannels and treats the channel as enabled. createNotificationChannels
 * removes one old channel id and registers two fixed channels, only those not present yet.
 */
package cn.melrenia.qjm.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import cn.melrenia.qjm.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 创建通知渠道相关工具类
 */
public class NotificationChannelUtils {
    /**
     * 判断应用是否设置了允许通知,关闭或打开
     */
    public static boolean isNotificationEnabled() {
        // Reflects the app-wide notification switch, independent of any channel.
        return NotificationManagerCompat.from(AppContext.getInstance()).areNotificationsEnabled();
    }

    public static boolean isChannelEnabled(String channelId){
        //Return true and skip this check for legacy apps, or those that target < 8.0.(Andorid8.0以下通知渠道)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // A blank id skips the lookup and counts as enabled.
            if(CommonTextUtils.isBlank(channelId)){return true;}
            NotificationManager manager = (NotificationManager)AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null){
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if(channel == null){
                    //此channelID通道没有注册，需要重新注册
                    createNotificationChannels();
                    // Returns true right after registering. Only the two ids built in
                    // createNotificationChannels get created, so any other unknown id stays
                    // unregistered but still counts as enabled.
                    return true;
                }else{
                    // Only IMPORTANCE_NONE, meaning the user turned the channel off, counts as
                    // disabled.
                    return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                }
            }else{
                // With no NotificationManager, the error is logged and control falls through to
                // return true.
                LogUtil.e("判断通知通道channel：" + channelId + ",时，出错了");
            }
        }else{
            return isNotificationEnabled();//同步显示应用通知功能处理
        }
        return true;
    }

    /**
     * 创建所需的通知渠道信息
     * 必须在Android8.0及以上系统中执行.
     */
    public static void createNotificationChannels(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){return;}
        // 创建通知渠道
        List<NotificationChannel> channelList = new ArrayList<>();
        // 通知管理器
        NotificationManager notificationManager = (NotificationManager)AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager!=null){
            // Runs on every call; deleting a channel id that is not registered has no effect.
            notificationManager.deleteNotificationChannel("AppUpdateChannelID");//删除自升级渠道
            //要闻推送
            if (notificationManager.getNotificationChannel("xg-channle-id")==null){
                // 重要性为默认显示，会有提示声音
                NotificationChannel channel = new NotificationChannel("xg-channle-id",
                        "要闻推送", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("接收最新重要新闻资讯");//描述
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Lock-screen visibility PUBLIC allows the full notification content to show on
                // the lock screen.
                channelList.add(channel);
            }
            //APP音视频播放服务通道
            if (notificationManager.getNotificationChannel("qjm_app_media_play")==null){
                // 重要性为低，没有提示声音
                NotificationChannel channel = new NotificationChannel("qjm_app_media_play",
                        "媒体播放", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("用于App的音视频后台播放通知");//描述
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channelList.add(channel);
            }
            // 注册通道
            notificationManager.createNotificationChannels(channelList);
        }//end-if
    }
}
