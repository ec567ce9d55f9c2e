package config;

import org.json.JSONObject;

import java.io.Serializable;

import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * The theme part of the server's app config: the theme colour and the dark-mode picture flags.
 */
public class ThemeSettings implements Serializable {
    private String colorCode;
    private boolean darkModeInvertEnabled;
    private boolean darkModeInvertAllowed;

    static ThemeSettings parse(JSONObject json) {
        ThemeSettings settings = new ThemeSettings();
        if (json != null) {
            // Left null when missing; hasColorCode also treats a blank code as absent.
            settings.colorCode = json.optString("colorCode", null);
            settings.darkModeInvertEnabled = json.optBoolean("darkModeInvert", false);
            // Allowed defaults to true and enabled to false, so inversion stays off unless the
            // config turns it on. With no theme object at all, both flags stay false.
            settings.darkModeInvertAllowed = json.optBoolean("darkModeInvertAllowed", true);
        }
        return settings;
    }

    public boolean hasColorCode() {
        return !CommonTextUtils.isBlank(colorCode);
    }

    public String getColorCode() {
        return colorCode;
    }

    /**
     * Pictures are inverted in dark mode when the config turns it on ...
     */
    public boolean isDarkModeInvertEnabled() {
        return darkModeInvertEnabled;
    }

    /**
     * ... and allows it.
     */
    public boolean isDarkModeInvertAllowed() {
        return darkModeInvertAllowed;
    }
}
