/*
 * Reads a channel's display flag, remote URI, asset directory and position from JSON, falling back
 * to defaults when the text is blank or malformed.
 */
package app.menu.model;

import org.json.JSONObject;

import cn.melrenia.qjm.common.CommonTextUtils;

public class ChannelConfig extends IdentifiedModel {

    private String assetsDir;

    private String remoteChannelUri;

    private boolean display = false;

    private int position = 5;

    public static ChannelConfig parse(String content) {
        ChannelConfig config = new ChannelConfig();
        if (CommonTextUtils.isBlank(content)) {
            return config;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            // Any nonzero number turns display on, so 1 and 2 both give true.
            config.display = jsonObject.optInt("display", 0) != 0;
            config.remoteChannelUri = jsonObject.optString("remote_channel_uri", "");
            config.assetsDir = jsonObject.optString("assets_dir", "");
            config.position = jsonObject.optInt("position", config.position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    public String getAssetsDir() {
        if (!CommonTextUtils.isBlank(assetsDir)) {
            // A value made only of slashes, such as "//", counts as no directory.
            if (assetsDir.replaceAll("/", "").length() == 0) {
                return "";
            }
            if (assetsDir.charAt(assetsDir.length() - 1) != '/') {
                // The trailing slash is appended to the stored field, so "img" becomes "img/" for
                // this call and for later ones.
                assetsDir += '/';
            }
            return assetsDir;
        }

        return "";
    }

    public int getPosition() {
        return position;
    }

    public String getRemoteChannelUri() {
        return remoteChannelUri;
    }

    public boolean isDisplay() {
        return display;
    }
}
