package app.extra;

import java.util.HashMap;

/**
 * Free-form extra values of a list item, by name.
 */
public class ExtraInfo extends HashMap<String, String> {

    public String getString(String key) {
        return get(key);
    }

    /**
     * An item shown only in the news flow.
     */
    public boolean isFlowOnly() {
        // A missing key gives false; only "true", in any case, counts.
        return Boolean.parseBoolean(get("flowOnly"));
    }
}
