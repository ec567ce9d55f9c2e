package cn.melrenia.qjm.data.api.media;

import org.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import http.BaseApi;
import http.HttpHelper;

/**
 * A media list API: the request of a category's page and the parser of its reply.
 */
public abstract class MediaListApi<R> extends BaseApi {
    protected static final String API_URL = "http://api.newsportal.example/index.php";

    /**
     * The controller and action of the list, as the query's {@code c} and {@code a}.
     */
    protected abstract String getController();

    protected abstract String getAction();

    public abstract R parse(String json) throws Exception;

    /**
     * GET {@code index.php?c=..&a=..&cid=<category>&page=<page>}.
     */
    public RequestParams buildRequest(int categoryId, int page) {
        // For example, VodListApi with category 5 and page 2 asks for c=VOD&a=list&cid=5&page=2 on
        // API_URL.
        Map<String, Object> query = new HashMap<>();
        query.put("c", getController());
        query.put("a", getAction());
        query.put("cid", categoryId);
        query.put("page", page);
        return HttpHelper.buildRequest(API_URL, query, null);
    }
}
