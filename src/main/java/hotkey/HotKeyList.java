/*
 * Turns the hot-words reply into HotKeyword rows plus the paging values total, pageSize and page.
 * parse checks the reply code first and then reads the nested data object. The getters report the
 * server-wide total, the size of this page and the page number.
 */
package hotkey;

import org.json.JSONArray;
import org.json.JSONObject;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.model.BaseList;
import app.storage.AppException;

/**
 * The hot search words: {code, message, data:{total, page, pageSize, data:[{id, keyword, hits}]}}.
 */
public class HotKeyList extends BaseList<HotKeyword> {
    private int page;

    public static HotKeyList parse(String json) throws AppException {
        HotKeyList result = new HotKeyList();
        ApiResult status = CodeResult.parse(json);
        // A failed code is thrown as a load failure carrying the server's message, not returned as
        // an empty list.
        if (!status.isSuccess()) {
            throw AppException.wrapLoadFailure(new RuntimeException(status.getMessage()));
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray items = data.optJSONArray("data");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                result.getItems().add(new HotKeyword(item.optInt("id"), item.optString("keyword"), item.optInt("hits")));
            }
            // When total is absent, the count of rows read is used instead: three rows and no
            // total give 3.
            result.setTotal(data.optInt("total", result.getItems().size()));
            result.setPageSize(data.optInt("pageSize"));
            result.page = data.optInt("page");
            return result;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * How many words the server holds in all pages.
     */
    public int getTotal() {
        return total;
    }

    /**
     * How many words this page holds.
     */
    public int getCount() {
        return getSize();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
