/*
 * Holds the normal and selected icon URLs of a menu entry, parsed either from JSON or from a bare
 * URL.
 */
package app.menu.model;

import java.io.IOException;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;

public class StateIcon extends IdentifiedModel {
    private String normalUrl;
    private String selectedUrl;

    public StateIcon(String nor, String sel) {
        this.normalUrl = nor;
        this.selectedUrl = sel;
    }

    public static StateIcon parse(String json) throws IOException, AppException {
        StateIcon titleStyle = new StateIcon();

        try {
            if (CommonTextUtils.isBlank(json)) {
                // Blank input gives an icon whose URLs are both null, rather than null itself.
                return titleStyle;
            }
            // Text containing both braces is read as JSON with nor and sel keys, each defaulting
            // to an empty string.
            if (json.contains("{") && json.contains("}")) {
                JSONObject object = new JSONObject(json);
                titleStyle.normalUrl = object.optString("nor", "");
                titleStyle.selectedUrl = object.optString("sel", "");
            } else {
                // A bare string is used for both states only if it starts with http in any letter
                // case; other text leaves the URLs null.
                if (json.toLowerCase().startsWith("http")) {
                    titleStyle.normalUrl = json;
                    titleStyle.selectedUrl = json;
                }
            }
            return titleStyle;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
            throw AppException.wrapParseFailure(e);
        }
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public StateIcon() {
    }
}
