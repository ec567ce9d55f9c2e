/*
 * Parses a page of news posts into objects of the class the caller names, each built by
 * BaseModel.fromJson. The reply must hold a data object; a missing list gives an empty page.
 */
package cn.melrenia.qjm.model.news;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model.BaseModel;
import app.storage.AppException;
import cn.melrenia.qjm.model.base.ListResult;

/**
 * A page of news posts: {@code {"code":0,"data":{"list":[post...]}}}, each post in the shared
 * post keys ({@link BaseModel#fromJson}).
 */
public class NewsListResult<T extends BaseModel> implements ListResult<T> {
    private final List<T> list = new ArrayList<>();

    public static <T extends BaseModel> NewsListResult<T> parse(String json, Class<T> itemClass) throws JSONException, AppException {
        NewsListResult<T> result = new NewsListResult<>();
        JSONArray array = new JSONObject(json).getJSONObject("data").optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each post object is turned back into text because fromJson takes a string; an
            // AppException from any one post stops the whole page.
            result.list.add(BaseModel.fromJson(array.getJSONObject(i).toString(), itemClass));
        }
        return result;
    }

    @Override
    public List<T> getList() {
        return list;
    }
}
