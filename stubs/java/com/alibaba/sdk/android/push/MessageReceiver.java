/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * the receiver of the push service's message and notification callbacks. No push service runs
 * here, so no broadcast of it arrives and onReceive hands nothing on.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    /**
     * Empty here; the real receiver passes push broadcasts to the methods below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
