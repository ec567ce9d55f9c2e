/*
 * Builds one news list entry from a JSON object string, filling the inherited BaseModel fields and
 * a local login flag.
 */
package app.news;

import app.storage.AppException;
import app.model.BaseModel;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 新闻列表条目
 *
 */
public class NewsItem extends BaseModel {
    //是否需要登录才能查看
    private boolean requiresLogin = true;

    /**
     * 从json字符串解析条目
     */
    public static NewsItem parse(String jsonString) throws AppException {
        NewsItem newsItem = new NewsItem();
        try{
            JSONObject item = new JSONObject(jsonString);
            // Absent keys don't throw here: missing numbers become 0 and missing text becomes an
            // empty string.
            newsItem.modelId = item.optInt("id");
            newsItem.setTitle(item.optString("title"));
            newsItem.setOrder(item.optInt("object_order"));
            newsItem.setUrl(item.optString("url"));
            newsItem.setDescription(item.optString("desc"));
            newsItem.setImageUrl(item.optString("post_cover"));
            // A missing login key keeps the default of requiring login.
            newsItem.requiresLogin = item.optBoolean("login", true);
        }catch(Exception e) {
            LogUtil.e("解析json错误："+e.getMessage());
            e.printStackTrace();
            // Malformed JSON ends here as a JSON-type AppException, so no partly filled item is
            // returned.
            throw AppException.wrapJsonFailure(e);
        }
        return newsItem;
    }

    /**
     * 是否需要登录才能查看
     */
    public boolean isRequiresLogin() {
        return requiresLogin;
    }
}
