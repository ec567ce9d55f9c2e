/*
 * Loads post pages, game and special-topic lists, special details and post search results from
 * remote endpoints. Each load either blocks on a network fetch or uses a cached copy. Most loaders
 * follow one pattern. When network.isNetworkConnected() is true and either a refresh flag is set
 * or cache.isStale(cacheKey) reports true, they build a request with HttpHelper, block on
 * sendSync, parse the JSON and store the result under cacheKey if it passes a size check.
 * Otherwise they read cacheKey back and fall back to an empty model. fetchHotKeywords instead
 * sends asynchronously and only writes the cache, and searchPosts never touches the cache.
 */
package cn.melrenia.qjm.ui.api;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.special.CategoryListPage;
import app.special.SpecialPage;
import app.storage.AppException;
import app.news.NewsList;
import hotkey.HotKeyList;
import app.model.BaseModel;
import post.PostPage;
import app.model.BaseList;
import app.model.ContentModel;
import app.model.ListItem;
import http.BaseApi;
import http.HttpCallback;
import http.HttpHelper;
import search.PostSearchResult;
import search.PostSummary;
import util.UrlTemplate;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

/**
 * @see BaseApi
 */
public class PostApi extends BaseApi {
    /**
     * 按页码、每页数量和id拼接地址后加载帖子列表，saveCache为true时读写缓存
     */
    public PostPage loadCachedPage(String cacheKey, String url, int id, int page, int pageSize, boolean preferCache,
                                   boolean saveCache) throws AppException {
        // Stays null only when PostPage.parse returns null on the remote path, and then null is
        // returned; the cache path replaces a null with an empty PostPage.
        PostPage postPage = null;
        // The remote fetch runs when the network is up and either preferCache is set or the cached
        // entry is missing or has expired. Otherwise the fresh cached entry is read.
        if (network.isNetworkConnected() && (preferCache || cache.isStale(cacheKey))) {
            try {
                // The path is built in two steps, each on the previous result: buildUrl applies
                // page and pageSize to url, then appendId adds id; buildRequest gets no parameter
                // maps here.
                String path = buildUrl(url, page, pageSize);
                path = appendId(path, id);
                RequestParams params = HttpHelper.buildRequest(path,
                        null, null);
                postPage = PostPage.parse(HttpHelper.sendSync(params));
                // Only a non-empty page is cached, and only when saveCache is set; a page with
                // zero items is still returned but leaves any earlier entry under cacheKey in
                // place.
                if (postPage != null && saveCache &&
                        postPage.getItems().size() > 0) {
                    postPage.setCacheKey(cacheKey);
                    postPage.setPageSize(pageSize);
                    cache.saveObject(postPage, cacheKey);
                    // setPage is called after saveObject, so the page number is set on the object
                    // after it has been handed to the cache; the returned page carries it.
                    postPage.setPage(page);
                    LogUtil.e("保存最后从远程获取数据的时间--------->" + id);
                }
            } catch (Throwable e) {
                // Any failure, including parse errors, surfaces as AppException, like the other
                // loaders here.
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            // When saveCache is false the cache is not read at all, so with no network, or with a
            // fresh entry, the caller gets a new empty PostPage instead of stored data.
            postPage = saveCache ? (PostPage) cache.loadObject(cacheKey) : null;
            if (postPage == null) {
                postPage = new PostPage();
            }
        }
        return postPage;
    }

    public NewsList getGameList(String cacheKey, boolean preferCache) throws AppException {
        NewsList newsList;
        if (network.isNetworkConnected() && (preferCache || cache.isStale(cacheKey))) {
            try {
                String configFile = "https://www.portal.example/app_config/game/list.json";
                RequestParams params = HttpHelper.buildRequest(configFile, new HashMap<String, Object>() {{
                    // new Date().getTime() is the current time in milliseconds, so this parameter
                    // has a different value on every request.
                    put("timestamp", new Date().getTime());
                }}, null);
                String responseJson = HttpHelper.sendSync(params);
                newsList = NewsList.parseList(responseJson);
                // The threshold is more than one item: a list with exactly one game is returned to
                // the caller but not written to the cache, and neither is an empty list.
                if (newsList != null && newsList.getItems().size() > 1) {
                    newsList.setCacheKey(cacheKey);
                    cache.saveObject(newsList, cacheKey);
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            newsList = (NewsList) cache.loadObject(cacheKey);
            if (newsList == null) {
                newsList = new NewsList();
            }
        }
        return newsList;
    }

    /**
     * Returns nothing and runs asynchronously; its only effect is to refresh the entry under
     * cacheKey when the request succeeds, so callers read the keywords later from the cache.
     * Offline nothing is sent; online a request goes out on every call, since cache.isStale is not
     * consulted here.
     */
    public void fetchHotKeywords(String cacheKey, int page, int pageSize, boolean preferCache) throws AppException {
        if (network.isNetworkConnected()) {
            RequestParams params = HttpHelper.buildRequest("https://api.portal.example/index.php?c=Search&a=hotKeyWords", new HashMap<String, Object>() {{
                put("pageIndex", page);// 当前页码
                put("pageSize", pageSize);// 每页的数量
                put("groupId", "92");
            }}, null);
            HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onSucc(String t, UriRequest req) {
                    try {
                        // Parsing runs inside the success callback, after fetchHotKeywords has
                        // returned, so a parse exception is only caught and logged below and never
                        // reaches the caller.
                        HotKeyList hotKeyList = HotKeyList.parse(t);
                        LogUtil.e("获取热词成功,热词个数：" + hotKeyList.getTotal());
                        // A list whose getTotal() is zero is not cached, so the previous entry
                        // under cacheKey survives an empty response.
                        if (hotKeyList.getTotal() > 0) {
                            hotKeyList.setCacheKey(cacheKey);
                            hotKeyList.setPageSize(pageSize);
                            cache.saveObject(hotKeyList, cacheKey);
                            hotKeyList.setPage(page);
                        }
                    } catch (Exception e) {
                        LogUtil.e("获取数据出错：" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErr(String s) {
                    LogUtil.e("获取数据出错：" + s);
                }
            });
        }
    }

    /**
     * Fetching is decided by forceRefresh, while preferCache governs both writing and reading the
     * cache: with preferCache false nothing is saved, and the offline or fresh-cache path returns
     * an empty PostPage without reading.
     */
    public PostPage fetchPageList(String url, String cacheKey, int id, int page, int pageSize, boolean forceRefresh, boolean preferCache) throws AppException {
        PostPage postPage = null;
        if (network.isNetworkConnected() && (forceRefresh || cache.isStale(cacheKey))) {
            try {
                String path = buildUrl(url, page, pageSize);
                path = appendId(path, id);
                // When isFullUrl(path) is false, the page number is sent under both pageIndex and
                // page, plus pageSize; for example page 3 and pageSize 20 add pageIndex=3, page=3,
                // pageSize=20. When it is true, only the built path is used.
                boolean isFullUrl = isFullUrl(path);
                RequestParams params = isFullUrl ? HttpHelper.buildRequest(path,
                        null, null) : HttpHelper.buildRequest(path, new HashMap<String, Object>() {{
                    put("pageIndex", page);// 当前页码
                    put("page", page);// 当前页码
                    put("pageSize", pageSize);// 每页的数量
                }}, null);
                String responseJson = HttpHelper.sendSync(params);
                postPage = PostPage.parse(responseJson);
                // Caching needs preferCache and more than one item, so a page of zero or one item
                // is returned but not saved.
                if (postPage != null && preferCache && postPage.getItems().size() > 1) {
                    postPage.setCacheKey(cacheKey);
                    postPage.setPageSize(pageSize);
                    cache.saveObject(postPage, cacheKey);
                    postPage.setPage(page);
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            if (preferCache) {
                postPage = (PostPage) cache.loadObject(cacheKey);
            }
            if (postPage == null) {
                postPage = new PostPage();
            }
        }
        return postPage;
    }

    /**
     * 帖子搜索
     *
     * @param clickMode 可为null，不为null时，只返回与clickMode一致的帖子
     */
    public BaseList searchPosts(int page, int pageSize, String keyword, @Nullable ContentModel.ClickMode clickMode) throws AppException {
        PostSearchResult postSearchResult;
        // Search results are never cached: online the result comes straight from the server, and
        // offline an empty result is built.
        if (network.isNetworkConnected()) {
            try {
                RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/v20210312/post/search", new HashMap<String, Object>() {{
                    put("text", keyword);
                    put("page", page);// 页码
                    put("pageSize", pageSize);// 每页的数量
                }}, null);
                String responseJson = HttpHelper.sendSync(params);
                postSearchResult = PostSearchResult.parse(responseJson);
                if (clickMode != null) {
                    // Items are removed through Iterator.remove, so the parsed result's own list
                    // shrinks during the walk; for example clickMode A over kinds A, B, A leaves
                    // the two A items in their order.
                    Iterator<PostSummary> iterator = postSearchResult.getItems().iterator();
                    while (iterator.hasNext()) {
                        if (((ListItem<BaseModel>) iterator.next()).getKind() != clickMode) {
                            iterator.remove();
                        }
                    }
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            postSearchResult = new PostSearchResult();
            postSearchResult.setItems(new ArrayList<>());
        }
        return postSearchResult;
    }

    /**
     * 按帖子分组，获取专题下的帖子
     */
    public CategoryListPage getSpecialPostGroups(String cacheKey, SpecialPage specialPage, int limit, boolean preferCache) throws AppException {
        CategoryListPage categoryListPage;
        if (network.isNetworkConnected() && (preferCache || cache.isStale(cacheKey))) {
            try {
                // The map supplies the values for the ${special_id} and ${limit} placeholders, so
                // both travel inside the URL path and buildRequest gets no parameter maps.
                RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/v20210312/special/getPostListGroupByCategoryIdsWithSpecialId/special_id/${special_id}/limit/${limit}", new HashMap<String, Object>() {{
                    put("special_id", specialPage.getId());// 专题id
                    put("limit", limit);
                }}), null, null);
                String responseJson = HttpHelper.sendSync(params);
                categoryListPage = CategoryListPage.parseCategories(responseJson, specialPage);
                if (categoryListPage != null && categoryListPage.getItems().size() > 1) {
                    categoryListPage.setCacheKey(cacheKey);
                    cache.saveObject(categoryListPage, cacheKey);
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            categoryListPage = (CategoryListPage) cache.loadObject(cacheKey);
            if (categoryListPage == null) {
                categoryListPage = new CategoryListPage();
            }
        }
        return categoryListPage;
    }

    /**
     * 按分类获取专题下的帖子
     */
    public PostPage getSpecialPostsByCategory(String cacheKey, int specialId, int categoryId, int pageIndex, int pageSize, boolean refresh) throws AppException {
        PostPage postPage;
        // refresh forces a fetch; pages stored here get a cache key but no setPage or setPageSize,
        // unlike loadCachedPage and fetchPageList.
        if (network.isNetworkConnected() && (refresh || cache.isStale(cacheKey))) {
            try {
                // All four values (special id, category id, page and pageSize) are placed in the
                // path through the template, and none is sent as a separate parameter.
                RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/v20210312/special/getPostListByCategoryIdWithSpecialId/special_id/${special_id}/special_category_id/${special_category_id}/page/${page}/pageSize/${pageSize}", new HashMap<String, Object>() {{
                    put("special_id", specialId);// 专题id
                    put("special_category_id", categoryId);// 分类id
                    put("page", pageIndex);// 页码
                    put("pageSize", pageSize);// 每页的数量
                }}), null, null);
                String responseJson = HttpHelper.sendSync(params);
                postPage = PostPage.parse(responseJson);
                if (postPage != null && postPage.getItems().size() > 1) {
                    postPage.setCacheKey(cacheKey);
                    cache.saveObject(postPage, cacheKey);
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            postPage = (PostPage) cache.loadObject(cacheKey);
            if (postPage == null) {
                postPage = new PostPage();
            }
        }
        return postPage;
    }

    /**
     * 获取专题详情
     */
    public SpecialPage getSpecialDetail(String cacheKey, int specialId, boolean refreshCache) throws AppException {
        SpecialPage specialPage;
        // refreshCache forces a fetch; the detail is cached only when getItems() has more than one
        // element, so a detail with zero or one item is returned but not stored.
        if (network.isNetworkConnected() && (refreshCache || cache.isStale(cacheKey))) {
            try {
                RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/v20210312/special/getSpecialDetailById/id/${special_id}", new HashMap<String, Object>() {{
                    put("special_id", specialId);
                }}), null, null);
                String responseJson = HttpHelper.sendSync(params);
                specialPage = SpecialPage.parse(responseJson);
                if (specialPage != null && specialPage.getItems().size() > 1) {
                    specialPage.setCacheKey(cacheKey);
                    cache.saveObject(specialPage, cacheKey);
                }
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            specialPage = (SpecialPage) cache.loadObject(cacheKey);
            if (specialPage == null) {
                specialPage = new SpecialPage();
            }
        }
        return specialPage;
    }
}
