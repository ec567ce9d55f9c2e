/*
 * Stand-in for MobSDK / ShareSDK (MobTech; not served here):
 * lets the caller change the parameters for the chosen platform before the share goes out.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
