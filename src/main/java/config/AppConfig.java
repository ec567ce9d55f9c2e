/*
 * Parses the app config JSON into its theme and floating-button parts. A blank string gives an
 * empty config with both parts null, and malformed JSON is rethrown as an AppException.
 */
package config;

import org.json.JSONObject;

import java.io.Serializable;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * The app-level config that comes with the menu ("appConfig"): the theme and the home screen's
 * floating button.
 */
public class AppConfig implements Serializable {
    private ThemeSettings theme;
    private FloatButtonConfig floatButton;

    public static AppConfig parse(String content) throws AppException {
        AppConfig config = new AppConfig();
        if (CommonTextUtils.isBlank(content)) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(content);
            // A missing "theme" object still yields default ThemeSettings, but a missing
            // "floatButton" leaves that field null, so callers of getFloatButton must check for
            // null.
            config.theme = ThemeSettings.parse(json.optJSONObject("theme"));
            config.floatButton = FloatButtonConfig.parse(json.optJSONObject("floatButton"));
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
        return config;
    }

    public ThemeSettings getTheme() {
        return theme;
    }

    public FloatButtonConfig getFloatButton() {
        return floatButton;
    }
}
