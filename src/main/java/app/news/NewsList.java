/*
 * Parses a server response into a NewsList. The status is checked through CodeResult, and each
 * entry of the array at data.data goes through NewsItem.parse. The items are then sorted by their
 * order value. A failed status only logs, and the method returns an empty list.
 */
package app.news;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.storage.AppException;
import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.model.BaseList;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 新闻列表
 *
 */
public class NewsList extends BaseList<NewsItem> {

    /**
     * data:[]列表数组形式
     * 解析列表
     */
    public static NewsList parseList(String jsonData) throws AppException {
        NewsList result = new NewsList();
        try {
            ApiResult apiResult = CodeResult.parse(jsonData);
            if(apiResult.isSuccess()){
                JSONObject dataItem = new JSONObject(jsonData);
                // Entries sit two levels deep. getJSONObject throws if the outer data object is
                // missing, while a missing inner array only leaves the list empty.
                JSONObject data = dataItem.getJSONObject("data");
                JSONArray newsData = data.optJSONArray("data");

                if(newsData != null){
                    for(int i = 0; i < newsData.length(); i++){
                        NewsItem item = NewsItem.parse(newsData.getString(i));
                        if(item != null)
                            result.getItems().add(item);
                    }
                }
            }else{
                LogUtil.e("服务器端接口返回错误,code:"+apiResult.getStatus().code+",message: "+apiResult.getMessage());
            }
        }catch(JSONException e) {
            e.printStackTrace();
            // JSON errors are rewrapped as a data-parse AppException. AppExceptions thrown by
            // NewsItem.parse pass through unchanged.
            throw AppException.wrapParseFailure(new RuntimeException("解析新闻列表页出现错误："+e.getMessage()));
        }

        if(!CommonTextUtils.isCollectionEmpty(result.getItems())){
            //排序
            Collections.sort(result.getItems(), new Comparator<NewsItem>() {
                @Override
                public int compare(NewsItem t0, NewsItem t1) {
                    // Sorts by ascending order value: orders 3 and 1 give 2, so the item with
                    // order 3 sorts after the other.
                    return t0.getOrder() - t1.getOrder();
                }
            });
        }

        return result;
    }
}
