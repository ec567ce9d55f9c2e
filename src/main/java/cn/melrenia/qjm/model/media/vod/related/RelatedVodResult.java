/*
 * Collects the related programmes from a detail reply's array, each parsed by RelatedVod.parse in
 * order. A null array yields an empty list; an element that is not an object throws JSONException.
 */
package cn.melrenia.qjm.model.media.vod.related;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The programmes related to a video-on-demand programme.
 */
public class RelatedVodResult {
    private final List<RelatedVod> list = new ArrayList<>();

    public static RelatedVodResult parse(JSONArray array) throws JSONException {
        RelatedVodResult result = new RelatedVodResult();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.list.add(RelatedVod.parse(array.getJSONObject(i)));
        }
        return result;
    }

    public List<RelatedVod> getList() {
        return list;
    }
}
