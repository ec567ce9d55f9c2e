/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * registration with the Honor vendor push channel, which does not exist here; it only logs.
 */
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.util.Log;

public class HonorRegister {
    private HonorRegister() {
    }

    public static void register(Application application) {
        Log.d("HonorRegister", "no Honor push channel here");
    }
}
