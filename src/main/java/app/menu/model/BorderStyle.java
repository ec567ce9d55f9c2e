/*
 * Parses a border description of color, width and radius from JSON, and exposes the radius as a
 * float.
 */
package app.menu.model;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;

public class BorderStyle extends IdentifiedModel {
    private String color;
    private String radius = "0";
    private int  width = 0;

    public static BorderStyle parse(String json) throws AppException {
        BorderStyle style = new BorderStyle();

        try {
            // Blank input yields null, not a default style, so callers such as TextStyle must
            // handle a missing border.
            if (CommonTextUtils.isBlank(json)) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            style.color = object.optString("color", "");
            style.width = object.optInt("width", 0);
            style.radius = object.optString("radius", "0");
            return style;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
            throw AppException.wrapParseFailure(e);
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * The radius is kept as text and converted on each call; "4.5" gives 4.5f, and non-numeric
     * text throws NumberFormatException here.
     */
    public float getRadius() {
        return Float.valueOf(radius);
    }

    public int getWidth() {
        return width;
    }
}
