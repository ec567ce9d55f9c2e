package http;

import java.util.HashMap;
import java.util.Map;

import app.storage.DataCache;
import cn.melrenia.qjm.AppContext;
import util.UrlTemplate;

/**
 * Base of the API classes: the disk cache their answers are kept in, and the network state.
 */
public abstract class BaseApi {
    /**
     * These are singletons shared by every API class.
     */
    protected final DataCache cache = DataCache.getInstance();
    protected final AppContext network = AppContext.getInstance();

    /**
     * Fills the ${page} and ${pageSize} places of a list URL.
     */
    protected String buildUrl(String url, int page, int pageSize) {
        Map<String, Object> values = new HashMap<>();
        values.put("page", page);
        values.put("pageSize", pageSize);
        return UrlTemplate.expand(url, values);
    }

    /**
     * Fills the ${logicId} (or ${id}) place of a list URL with the category id.
     */
    protected String appendId(String url, int id) {
        Map<String, Object> values = new HashMap<>();
        values.put("logicId", id);
        // Both place names get the same id, so a template may use either one.
        values.put("id", id);
        return UrlTemplate.expand(url, values);
    }

    /**
     * Whether the URL already names the page it asks for (a /page/ segment or a page query value),
     * so that no paging values need to be added.
     */
    protected boolean isFullUrl(String url) {
        // Only these three forms are recognised. For example, "list/page/2" and "a?b=1&page=3"
        // count as full, but a bare "page=3" at the start does not.
        return url.contains("/page/") || url.contains("?page=") || url.contains("&page=");
    }
}
