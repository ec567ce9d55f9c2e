package util;

import java.util.Map;

/**
 * Fills the ${name} places of a URL template with the values of a map.
 */
public final class UrlTemplate {

    private UrlTemplate() {
    }

    /**
     * A name without a value stays as it is; e.g. "/page/${page}" with page=2 gives "/page/2".
     */
    public static String expand(String template, Map<String, Object> values) {
        String result = template;
        // A null map returns the template unchanged.
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Every occurrence is replaced, and a null value is written as "null"; a value
                // that itself contains "${other}" may be filled by a later entry, depending on map
                // order.
                result = result.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
