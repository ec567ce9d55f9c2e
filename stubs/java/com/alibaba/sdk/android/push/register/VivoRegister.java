/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * registration with the vivo vendor push channel, which does not exist here; it only logs.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.d("VivoRegister", "no vivo push channel here");
    }
}
