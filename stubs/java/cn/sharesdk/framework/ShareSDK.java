/*
 * Stand-in for MobSDK / ShareSDK (MobTech; not served here):
 * the debug switch; OnekeyShare logs each share while it is on.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    private static volatile boolean debug = true;

    private ShareSDK() {
    }

    public static void closeDebug() {
        debug = false;
    }

    public static boolean isDebug() {
        return debug;
    }
}
