package cn.melrenia.qjm.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the URLs of the older "index.php?c=..&a=.." interfaces.
 */
public class ApiClient {

    /**
     * The URL of a route: "xml|contribute" on "http://host/index.php" gives
     * "http://host/index.php?c=xml&a=contribute", followed by the given parameters, encoded.
     *
     * @throws IllegalArgumentException when the route is not "controller|action"
     */
    public static String buildUrl(String baseUrl, String route, Map<String, Object> params) {
        // A null route, "xml|" (split drops the trailing empty part) and "a|b|c" all fail the
        // two-part check.
        String[] parts = route == null ? new String[0] : route.split("\\|");
        if (parts.length != 2) {
            throw new IllegalArgumentException("接口路由格式错误: " + route);
        }
        // The joiner is '&' when baseUrl already has a query, otherwise '?'. The route names are
        // encoded like the parameters.
        StringBuilder url = new StringBuilder(baseUrl)
                .append(baseUrl.contains("?") ? '&' : '?')
                .append("c=").append(encode(parts[0]))
                .append("&a=").append(encode(parts[1]));
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A null value gives "key=". URLEncoder turns spaces into '+'.
                url.append('&').append(encode(entry.getKey())).append('=')
                        .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
