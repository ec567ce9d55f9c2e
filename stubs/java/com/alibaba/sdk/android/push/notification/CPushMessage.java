/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * a push message handed to MessageReceiver.onMessage. No push server is reached here, so none is
 * made.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
