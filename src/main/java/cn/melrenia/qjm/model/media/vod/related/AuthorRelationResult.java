/*
 * Collects the author's other programmes from a detail reply's array, each parsed by
 * AuthorRelation.parse in order. A null array gives an empty list, never a null one; an element
 * that is not an object throws JSONException.
 */
package cn.melrenia.qjm.model.media.vod.related;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The other programmes of a video-on-demand programme's author.
 */
public class AuthorRelationResult {
    private final List<AuthorRelation> list = new ArrayList<>();

    public static AuthorRelationResult parse(JSONArray array) throws JSONException {
        AuthorRelationResult result = new AuthorRelationResult();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.list.add(AuthorRelation.parse(array.getJSONObject(i)));
        }
        return result;
    }

    public List<AuthorRelation> getList() {
        return list;
    }
}
