package http;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import java.util.Map;

import cn.melrenia.qjm.AppContext;

/**
 * Every request of the app goes through here: the app's request headers, the query and the form
 * values, then xUtils' x.http() in the background or on the calling thread.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * A GET with the query values, or a POST when there are body values.
     */
    public static RequestParams buildRequest(String url, Map<String, Object> query, Map<String, Object> body) {
        RequestParams params = new RequestParams(url);
        // Every request carries the app's current headers.
        for (Map.Entry<String, String> header : AppContext.getInstance().getRequestHeaders().entrySet()) {
            params.addHeader(header.getKey(), header.getValue());
        }
        if (query != null) {
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // Query values become strings with String.valueOf, so a null value is sent as
                // "null".
                params.addQueryStringParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // GET is the default. Any non-null body, even an empty map, turns the request into a POST.
        params.setMethod(HttpMethod.GET);
        if (body != null) {
            params.setMethod(HttpMethod.POST);
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                // In the body, a null value is sent as "" rather than "null".
                params.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Sends the request in the background; the callback runs on the main thread.
     */
    public static <T> Callback.Cancelable request(RequestParams params, HttpCallback<T> callback) {
        // The method comes from the params, so it is the one buildRequest chose.
        return x.http().request(params.getMethod(), params, callback);
    }

    /**
     * Sends the request on the calling thread and returns the body.
     */
    public static String sendSync(RequestParams params) throws Throwable {
        return x.http().requestSync(params.getMethod(), params, String.class);
    }

    /**
     * Forgets the session of the logged-out user: its cookies.
     */
    public static void reset() {
        // This removes every cookie in the xUtils cookie store, not only those of one host.
        DbCookieStore.INSTANCE.removeAll();
    }
}
