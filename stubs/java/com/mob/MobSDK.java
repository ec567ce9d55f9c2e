/*
 * Stand-in for MobSDK / ShareSDK (MobTech; not served here):
 * keeps the app context and the user's answer to the privacy policy. Sharing is handed to
 * Android's share chooser (see cn.sharesdk.onekeyshare.OnekeyShare), so no Mob server is reached.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Context context;
    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    /**
     * The key and secret go unused here, unlike in MobSDK.
     */
    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static Context getContext() {
        return context;
    }
}
