/*
 * Parses one page of the video-on-demand library into its categories and its programmes, both kept
 * in ListData; getList gives only the programmes. The reply must hold a data object or
 * JSONException is thrown.
 */
package cn.melrenia.qjm.model.media.vod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.model.base.ListResult;

/**
 * A page of the video-on-demand library and its categories:
 * {@code {"code":0,"data":{"workMarkList":[mark...],"list":[vod...]}}}.
 */
public class VodListResult implements ListResult<VodItem> {
    /**
     * Created with the result and filled only by parse, so both of its lists exist even when the
     * reply has none.
     */
    private final ListData listData = new ListData();

    public static class ListData {
        private final List<WorkMark> workMarkList = new ArrayList<>();
        private final List<VodItem> list = new ArrayList<>();

        public List<WorkMark> getWorkMarkList() {
            return workMarkList;
        }

        public List<VodItem> getList() {
            return list;
        }
    }

    public static VodListResult parse(String json) throws JSONException {
        VodListResult result = new VodListResult();
        JSONObject data = new JSONObject(json).getJSONObject("data");
        JSONArray marks = data.optJSONArray("workMarkList");
        // Categories and programmes are read independently: a missing array leaves its own list
        // empty without touching the other.
        for (int i = 0; marks != null && i < marks.length(); i++) {
            result.listData.workMarkList.add(WorkMark.parse(marks.getJSONObject(i)));
        }
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            result.listData.list.add(VodItem.parse(array.getJSONObject(i)));
        }
        return result;
    }

    public ListData getListData() {
        return listData;
    }

    @Override
    public List<VodItem> getList() {
        return listData.getList();
    }
}
