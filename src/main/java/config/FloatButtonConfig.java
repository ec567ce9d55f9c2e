package config;

import org.json.JSONObject;

import java.io.Serializable;

import app.config.FragmentConfig;

/**
 * The home screen's floating button, from the app config's "floatButton": shown or not, its
 * image, whether it needs a logged-in user, and what it opens (an in-app route or a web page).
 */
public class FloatButtonConfig implements Serializable {
    private boolean visible;
    private String imageUrl;
    private boolean loginRequired;
    private String target;

    /**
     * Null in gives null out; missing keys fall back to hidden, no image, no login and an empty
     * target.
     */
    static FloatButtonConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FloatButtonConfig config = new FloatButtonConfig();
        config.visible = json.optBoolean("visible", false);
        config.imageUrl = json.optString("image", "");
        config.loginRequired = json.optBoolean("login", false);
        config.target = json.optString("target", "");
        return config;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public FragmentConfig getTarget() {
        // A new FragmentConfig is built on every call; with no "target" the empty string is
        // passed.
        return FragmentConfig.createConfig(0, target, false);
    }
}
