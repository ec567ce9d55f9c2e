package cn.melrenia.qjm.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Receiver for the push SDK's message and notification callbacks. Every handler is empty, so
 * incoming pushes are accepted and ignored here.
 */
public class MyMessageReceiver extends MessageReceiver {

    /**
     * Public no-arg constructor so the system can instantiate the receiver.
     */
    public MyMessageReceiver() {
    }

    /**
     * 应用内收到推送通知
     *
     * @param context   上下文
     * @param title     标题
     * @param summary   内容
     * @param extraMap  额外参数
     * @param openType  点击后动作
     * @param openActivity 应用自定义打开的Activity
     * @param openUrl   应用自定义打开的URL
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    /**
     * 推送通知被删除时回调
     *
     * @param context   上下文
     * @param messageId 此条通知的消息id
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 通知打开回调
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 内容
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    /**
     * 通知点击回调
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 内容
     * @param extraMap  额外参数
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    /**
     * 推送消息回调
     *
     * @param context   上下文
     * @param cPushMessage 消息实体
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {

    }

    /**
     * Notification received callback; empty, so nothing is done when a notification arrives.
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }
}
