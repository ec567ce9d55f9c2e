/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * no push server is reached. register gives the device a locally generated id, kept in the app's
 * shared preferences so it stays the same across runs, and answers onSuccess with it; the app uses
 * that id as its push/device id.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";
    private static final String PREFS = "push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private int logLevel = -1;
    private boolean debug;
    private String deviceId;

    public CloudPushService() {
    }

    /**
     * -1 logs nothing; 0 and above log the registration.
     */
    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void register(Context context, CommonCallback callback) {
        String id;
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailed("-1", String.valueOf(e.getMessage()));
            }
            return;
        }
        synchronized (this) {
            deviceId = id;
        }
        if (logLevel >= 0 || debug) {
            Log.d(TAG, "registered, device id " + id);
        }
        if (callback != null) {
            callback.onSuccess(id);
        }
    }

    /**
     * The id given by register, or null before it.
     */
    public synchronized String getDeviceId() {
        return deviceId;
    }
}
