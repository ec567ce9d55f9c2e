package app.config;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * The screen a menu node, a link or an ad opens. A menu node names it in its "target" object,
 * a link in its query: {@code type} (a {@link FragmentType} name), {@code class}, {@code private},
 * {@code login}, {@code viewpager}; every other key is a parameter handed on as an extra.
 */
public class FragmentConfig implements LaunchTarget, Serializable {
    private FragmentType type;
    private String className;
    private boolean viewPager;
    private boolean privatePage;
    private boolean loginRequired;
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Not serialized: after deserialization it is rebuilt from params, and values set by
     * putArgument are gone.
     */
    private transient Bundle arguments;

    public FragmentConfig(FragmentType type) {
        this.type = type;
    }

    /**
     * The config of a menu node: its "target" object, a node with child nodes shows them as
     * sub-tabs.
     */
    public static FragmentConfig create(int id, String json, boolean hasChildren) throws AppException {
        FragmentConfig config = new FragmentConfig(FragmentType.FRAGMENT);
        // A "viewpager" key in the target is put afterwards and overrides this.
        config.viewPager = hasChildren;
        try {
            JSONObject target = new JSONObject(json).optJSONObject("target");
            if (target != null) {
                Iterator<String> keys = target.keys();
                while (keys.hasNext()) {
                    // Each key goes through put. The keys of a nested object are flattened into
                    // the same level, so an inner "type" or "class" sets those fields, and a later
                    // key overrides an earlier one.
                    String key = keys.next();
                    Object value = target.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject object = (JSONObject) value;
                        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                            String name = it.next();
                            config.put(name, object.optString(name));
                        }
                    } else {
                        config.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON and any other failure become an AppException.
            throw AppException.wrapJsonFailure(e);
        }
        return config;
    }

    /**
     * The screen an ad opens from its target: an in-app route, or a web page in the app's browser.
     */
    public static FragmentConfig createConfig(int id, String target, boolean hasChildren) {
        FragmentConfig config = parse(id, target, hasChildren);
        // Only a non-blank target that opens nothing (a web link, or one parse could not read)
        // goes to the app's browser.
        if (config.type == FragmentType.NONE && !CommonTextUtils.isBlank(target)) {
            config.type = FragmentType.ACTIVITY;
            config.className = "cn.melrenia.qjm.ui.InternalBrowser";
        }
        return config;
    }

    /**
     * A link's kind: tel: and mailto: go to the system, an in-app route ({@code qjm://...?query}
     * or a bare query) names its screen, http(s) stays in the web view (NONE), any other scheme
     * is another app's.
     */
    public static FragmentConfig fromUrl(int id, String url, boolean hasChildren) throws AppException {
        FragmentConfig config = new FragmentConfig(FragmentType.NONE);
        config.viewPager = hasChildren;
        if (CommonTextUtils.isBlank(url)) {
            return config;
        }
        // The lower-case copy is only for the scheme tests; the stored url keeps its case.
        String lower = url.trim().toLowerCase();
        // Put first so every kind carries the url; in-app routes remove it again.
        config.put("url", url);
        if (lower.startsWith("tel:")) {
            config.type = FragmentType.SYS_TEL;
        } else if (lower.startsWith("mailto:")) {
            config.type = FragmentType.SYS_MAIL;
        } else if (lower.startsWith("qjm://") || !lower.contains(":")) {
            config.params.remove("url");
            String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
            try {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    // Pairs without '=' or with an empty key are skipped; an empty value is kept.
                    if (eq > 0) {
                        config.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                    }
                }
            } catch (Exception e) {
                throw AppException.wrapParseFailure(e);
            }
        } else if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            config.type = FragmentType.URL_SCHEMA;
            config.put("url_scheam", url);
        }
        return config;
    }

    /**
     * Like {@link #fromUrl}, but never throws: a link that can't be read opens nothing.
     */
    public static FragmentConfig parse(int id, String url, boolean hasChildren) {
        try {
            return fromUrl(id, url, hasChildren);
        } catch (AppException e) {
            // The failure is only printed; the caller gets a config that opens nothing.
            e.printStackTrace();
            return new FragmentConfig(FragmentType.NONE);
        }
    }

    private void put(String key, String value) {
        switch (key) {
            case "type":
                // An unknown type name keeps the current type.
                type = FragmentType.fromValue(value, type);
                break;
            case "class":
                className = value;
                // A class alone makes a NONE config an activity. A "type" key coming after it
                // still overrides, and an earlier FRAGMENT type stays.
                if (type == FragmentType.NONE) {
                    type = FragmentType.ACTIVITY;
                }
                break;
            case "private":
                // Only "true", in any case, gives true; anything else, null included, gives false.
                privatePage = Boolean.parseBoolean(value);
                break;
            case "login":
                loginRequired = Boolean.parseBoolean(value);
                break;
            case "viewpager":
                viewPager = Boolean.parseBoolean(value);
                break;
            default:
                params.put(key, value);
        }
    }

    public void putArgument(String key, String value) {
        // Goes to the bundle only, not to params.
        getArguments().putString(key, value);
    }

    /**
     * The fragment arguments, made from the parameters the first time they are asked for.
     */
    public Bundle getArguments() {
        // Built once, so parameters put after the first call are not in it.
        if (arguments == null) {
            arguments = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                arguments.putString(entry.getKey(), entry.getValue());
            }
        }
        return arguments;
    }

    public boolean isValid() {
        // NONE is never valid; ACTIVITY and FRAGMENT also need a class name, and the system types
        // need none.
        return type != FragmentType.NONE && (type != FragmentType.ACTIVITY && type != FragmentType.FRAGMENT || !CommonTextUtils.isBlank(className));
    }

    public ComponentName getComponent() {
        // The class is always looked up in the app's own package.
        return CommonTextUtils.isBlank(className) ? null : new ComponentName("cn.melrenia.qjm", className);
    }

    public LaunchTarget getLaunchTarget() {
        return this;
    }

    @Override
    public FragmentType getType() {
        return type;
    }

    public void setType(FragmentType type) {
        this.type = type;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public FragmentConfig setClassName(String className) {
        this.className = className;
        return this;
    }

    public boolean isViewPager() {
        return viewPager;
    }

    public boolean isPrivate() {
        return privatePage;
    }

    public boolean requiresLogin() {
        return loginRequired;
    }
}
