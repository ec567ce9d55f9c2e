/*
 * Stand-in for Huawei HMS ScanKit (com.huawei.hms:scan; not served here):
 * the options of a scan: the scan screen's view type and the code types to look for.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    private final int viewType;
    private final int scanTypes;

    private HmsScanAnalyzerOptions(int viewType, int scanTypes) {
        this.viewType = viewType;
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int viewType;
        private int scanTypes;

        public Creator setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            int types = type;
            for (int t : moreTypes) {
                types |= t;
            }
            this.scanTypes = types;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(viewType, scanTypes);
        }
    }
}
