/*
 * Parses the update-check reply into a record whose fields are written only by parse and returned
 * unchanged by the getters. The nested BrowserUpdate carries a separate set of minimums for the
 * browser-only update. It keeps its defaults when the reply has no browser_update object.
 */
package model;

import org.json.JSONObject;

import app.storage.AppException;

/**
 * The newest app version the server offers: where to download it, how it may be installed
 * (in the app or through the browser), and the versions it needs.
 * The answer is {"code":0, "data":{...}} with the fields read in parse.
 */
public class AppVersionInfo {
    private int versionCode;
    private String versionName;
    private String description;
    private String downloadUrl;
    private String sha1;
    private int minVersionCode;
    private int minSdkVersion;
    private boolean forceUpdate;
    private boolean openInBrowser;
    private boolean reuseDownload;
    private boolean logoutRequired;
    /**
     * Created up front, so getBrowserUpdate never returns null, even when the reply has no
     * browser_update object.
     */
    private BrowserUpdate browserUpdate = new BrowserUpdate();

    /**
     * The browser-only update: offered to app and Android versions at or above the minimums.
     */
    public static class BrowserUpdate {
        private boolean enabled;
        private int minVersionCode;
        private int minSdkVersion;

        public boolean isEnabled() {
            return enabled;
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }

        public int getMinSdkVersion() {
            return minSdkVersion;
        }
    }

    public static AppVersionInfo parse(String json) throws AppException {
        try {
            JSONObject root = new JSONObject(json);
            // A missing code reads as 0 and passes. Any other code becomes an exception that the
            // catch below wraps, so a refusal and bad JSON both come out as a JSON failure.
            // Example: code 3 with message "busy" gives "code 3: busy".
            if (root.optInt("code") != 0) {
                throw new IllegalStateException("code " + root.optInt("code") + ": " + root.optString("message"));
            }
            JSONObject data = root.getJSONObject("data");
            AppVersionInfo info = new AppVersionInfo();
            // version_code and download_url are required, because getInt and getString throw when
            // they are absent and the whole parse fails. Every other field falls back to an empty
            // string, 0 or false.
            info.versionCode = data.getInt("version_code");
            info.versionName = data.optString("version_name", "");
            info.description = data.optString("description", "");
            info.downloadUrl = data.getString("download_url");
            info.sha1 = data.optString("sha1", "");
            info.minVersionCode = data.optInt("min_version_code", 0);
            info.minSdkVersion = data.optInt("min_sdk_version", 0);
            info.forceUpdate = data.optBoolean("force_update", false);
            info.openInBrowser = data.optBoolean("open_in_browser", false);
            info.reuseDownload = data.optBoolean("reuse_download", false);
            info.logoutRequired = data.optBoolean("logout_required", false);
            JSONObject browser = data.optJSONObject("browser_update");
            // Each value is read on its own, so a browser_update object without enabled leaves the
            // browser update off.
            if (browser != null) {
                info.browserUpdate.enabled = browser.optBoolean("enabled", false);
                info.browserUpdate.minVersionCode = browser.optInt("min_version_code", 0);
                info.browserUpdate.minSdkVersion = browser.optInt("min_sdk_version", 0);
            }
            return info;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSha1() {
        return sha1;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public boolean isReuseDownload() {
        return reuseDownload;
    }

    public boolean isLogoutRequired() {
        return logoutRequired;
    }

    public BrowserUpdate getBrowserUpdate() {
        return browserUpdate;
    }
}
