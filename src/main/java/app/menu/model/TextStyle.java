/*
 * Parses a styled label from either a JSON object or a plain string: text, short text, colors,
 * visibility and an optional border. The generic parse lets subclasses get their own type back,
 * and every field not given keeps its default.
 */
package app.menu.model;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;

public class TextStyle extends IdentifiedModel {
    protected String text;
    protected boolean display = true;
    protected String normalColor = "#000000";
    protected String selectedColor = "#000000";
    protected String backgroundColor = "#FFFFFF";
    protected BorderStyle border;
    protected String shortText;

    public static <T extends TextStyle> T parse(Class<T> tClass, String json) throws AppException {
        try {
            // tClass needs an accessible no-argument constructor; otherwise the failure is wrapped
            // as a parse error.
            T titleStyle = tClass.newInstance();

            if (CommonTextUtils.isBlank(json)) {
                // Blank input returns the defaults, with text and shortText null.
                return titleStyle;
            }
            if (json.contains("{") && json.contains("}")) {
                JSONObject object = new JSONObject(json);
                titleStyle.text = object.optString("text", "");
                // short falls back to text, so {"text":"Home"} sets both to Home.
                titleStyle.shortText = object.optString("short", titleStyle.text);
                titleStyle.display = object.optBoolean("display", true);
                titleStyle.normalColor = object.optString("nor", "#000000");
                titleStyle.selectedColor = object.optString("sel", "#000000");
                // BorderStyle.parse returns null for a blank border, so getBorder can return null.
                titleStyle.border = BorderStyle.parse(object.optString("border", ""));
                titleStyle.backgroundColor = object.optString("bgcolor", "#FFFFFF");
            } else {
                // Text without both braces is taken as the label itself.
                titleStyle.text = json;
                titleStyle.shortText = titleStyle.text;
            }
            return titleStyle;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
            throw AppException.wrapParseFailure(e);
        }
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public BorderStyle getBorder() {
        return border;
    }

    public String getText() {
        return text;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public String getDisplayText() {
        // Prefers shortText unless it is blank, then text.
        return CommonTextUtils.isBlank(shortText) ? text : shortText;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setText(String text) {
        // Keeps shortText in step, so getDisplayText shows the new text.
        this.text = text;
        this.shortText = text;
    }
}
