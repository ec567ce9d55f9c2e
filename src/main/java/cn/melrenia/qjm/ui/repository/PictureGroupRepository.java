package cn.melrenia.qjm.ui.repository;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

import app.storage.AppException;
import app.storage.DataCache;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.model.content.PictureGroup;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;
import http.HttpHelper;

/**
 * Loads the picture-group (news) lists of the TV home, as the media lists are loaded, and a
 * picture group itself.
 */
public class PictureGroupRepository extends MediaListRepository {
    private static final String API_URL = "http://api.newsportal.example/index.php";

    /**
     * A picture group, on the calling thread: GET {@code index.php?c=News&a=pictureGroup&id=<newsId>&cid=<catalog>}.
     * A found group's reply is kept under its id and update date and answers in place of the
     * request until a refresh is asked for or the update date changes.
     */
    public PictureGroup getPictureGroup(int newsId, boolean isRefresh, int catalog, String updateDate) throws AppException {
        // The update date is part of the key, so a new date misses the cache and fetches afresh;
        // e.g. id 42 and date "v3" give "picture_group_42_v3", and a null date gives
        // "picture_group_42_null".
        String cacheKey = "picture_group_" + newsId + "_" + updateDate;
        // A refresh skips reading the cache, but its reply still replaces the cached one below.
        String json = isRefresh ? null : DataCache.getInstance().getString(cacheKey);
        if (CommonTextUtils.isBlank(json)) {
            Map<String, Object> query = new HashMap<>();
            query.put("c", "News");
            query.put("a", "pictureGroup");
            query.put("id", newsId);
            query.put("cid", catalog);
            try {
                json = HttpHelper.sendSync(HttpHelper.buildRequest(API_URL, query, null));
            } catch (Throwable e) {
                // Errors as well as exceptions become an AppException load failure; a Throwable
                // that is not an Exception is wrapped first.
                throw AppException.wrapLoadFailure(e instanceof Exception ? (Exception) e : new Exception(e));
            }
        }
        try {
            PictureGroup group = PictureGroup.parse(json);
            // Only a group with a positive id is cached, so a reply without one is fetched again
            // next time.
            if (group.getId() > 0) {
                DataCache.getInstance().putString(cacheKey, json);
            }
            return group;
        } catch (JSONException e) {
            throw AppException.wrapJsonFailure(e);
        }
    }
}
