/*
 * Stand-in for Huawei HMS ScanKit (com.huawei.hms:scan; not served here):
 * startScan would open the camera scan screen. There is no camera scanner here, so it opens
 * nothing, logs that and returns ERROR_NO_SCANNER; the caller's activity gets no result.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static final int ERROR_NO_SCANNER = -1;

    private ScanUtil() {
    }

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Log.w("ScanUtil", "no camera scanner here; scan request " + requestCode + " not started");
        return ERROR_NO_SCANNER;
    }
}
