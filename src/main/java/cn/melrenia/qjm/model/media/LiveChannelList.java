/*
 * Turns the reply of a live category into its channels, each parsed by LiveChannel.parse in the
 * reply's order. The reply must hold a data object or parsing throws JSONException; a missing list
 * gives an empty result.
 */
package cn.melrenia.qjm.model.media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.model.base.ListResult;

/**
 * The channels of a live category: {@code {"code":0,"data":{"list":[channel...]}}}.
 */
public class LiveChannelList implements ListResult<LiveChannel> {
    private final List<LiveChannel> list = new ArrayList<>();

    public static LiveChannelList parse(String json) throws JSONException {
        LiveChannelList result = new LiveChannelList();
        JSONArray array = new JSONObject(json).getJSONObject("data").optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            result.list.add(LiveChannel.parse(array.getJSONObject(i)));
        }
        return result;
    }

    @Override
    public List<LiveChannel> getList() {
        // Returns the parsed list itself, not a copy, so callers see and can change the channels.
        return list;
    }
}
