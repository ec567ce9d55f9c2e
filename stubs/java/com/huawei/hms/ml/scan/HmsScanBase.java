/*
 * Stand-in for Huawei HMS ScanKit (com.huawei.hms:scan; not served here):
 * the code types a scan may look for.
 */
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
