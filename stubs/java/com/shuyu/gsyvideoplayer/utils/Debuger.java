/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * the library's debug log.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";

    private Debuger() {
    }

    public static void printfLog(String log) {
        // Logs always; the real Debuger logs only after Debuger.enable().
        Log.i(TAG, String.valueOf(log));
    }
}
