/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * the activity a vendor-channel notification opens. No push channel runs here, so no such
 * notification arrives and onSysNoticeOpened is only called by code that has the notice's
 * title, summary and extras at hand.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
