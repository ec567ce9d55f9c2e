/*
 * Fetches one page of a media list with an asynchronous request, parses it through the list's API
 * object and reports through LoadCallback. When the reply parses, the raw reply is stored under
 * the cache key before the callback runs. When the request or the parse fails, loadCached parses
 * the last stored reply and reports failure only when nothing usable is stored.
 */
package cn.melrenia.qjm.ui.repository.media;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;

import app.storage.DataCache;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.data.api.media.MediaListApi;
import http.HttpCallback;
import http.HttpHelper;

/**
 * Loads a page of a media list through its API; a reply is kept under the list's cache key and
 * answers in its place when the request fails.
 */
public class MediaListRepository {

    public interface LoadCallback<R> {
        void onLoaded(R result);

        void onFailed(String message);
    }

    /**
     * Loads in the background; the callback runs on the main thread.
     */
    public <R> void load(final MediaListApi<R> api, int categoryId, int page, final String cacheKey, final LoadCallback<R> callback) {
        HttpHelper.request(api.buildRequest(categoryId, page), new HttpCallback<String>() {
            @Override
            public void onSucc(String result, UriRequest request) {
                try {
                    R parsed = api.parse(result);
                    if (cacheKey != null) {
                        DataCache.getInstance().putString(cacheKey, result);
                    }
                    callback.onLoaded(parsed);
                } catch (Exception e) {
                    LogUtil.e("media list parse failed: " + e);
                    // A reply that does not parse is never stored, so the copy saved earlier is
                    // still there for this fallback, and a fixed parse-error message is used if it
                    // fails too.
                    loadCached(api, cacheKey, "数据解析错误", callback);
                }
            }

            @Override
            public void onErr(String message) {
                loadCached(api, cacheKey, message, callback);
            }
        });
    }

    /**
     * A null key skips the cache read. An unreadable cached copy is logged, and the request's own
     * failure message is passed on instead.
     */
    private <R> void loadCached(MediaListApi<R> api, String cacheKey, String message, LoadCallback<R> callback) {
        String cached = cacheKey == null ? null : DataCache.getInstance().getString(cacheKey);
        if (!CommonTextUtils.isBlank(cached)) {
            try {
                callback.onLoaded(api.parse(cached));
                return;
            } catch (Exception e) {
                LogUtil.e("cached media list unreadable: " + e);
            }
        }
        callback.onFailed(message);
    }
}
