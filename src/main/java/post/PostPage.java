package post;

import org.json.JSONArray;
import org.json.JSONObject;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.model.BaseList;
import app.model.BaseModel;
import app.model.ContentModel;
import app.model.ListItem;
import app.special.SpecialListPage;
import app.storage.AppException;
import vod.VideoItem;

/**
 * One page of posts, as the list, topic and category calls answer it:
 * {code, message, data:{total, page, pageSize, data:[post, ...]}}.
 */
public class PostPage<T extends ListItem> extends BaseList<T> {
    private int page;
    /**
     * parse never sets this, so it stays 0 until setLogicId is called.
     */
    private int logicId;

    /**
     * A reply whose code is not a success gives an empty page; bad JSON throws. A "vod" row is a
     * {@link VideoItem}, an "index_special" row a {@link SpecialListPage}; one that can't be read
     * as its class is left out.
     */
    @SuppressWarnings("unchecked")
    public static PostPage<BaseModel> parse(String json) throws AppException {
        // parse always fills a PostPage of BaseModel, whatever T a caller wants.
        PostPage<BaseModel> result = new PostPage<>();
        ApiResult status = CodeResult.parse(json);
        if (!status.isSuccess()) {
            // Unlike HotKeyList and PostSearchResult, a failure code gives an empty page with
            // total 0 and does not throw.
            return result;
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // total is 0 when absent; it does not fall back to the row count.
            result.setTotal(data.optInt("total"));
            result.setPageSize(data.optInt("pageSize"));
            result.page = data.optInt("page");
            JSONArray items = data.optJSONArray("data");
            for (int i = 0; items != null && i < items.length(); i++) {
                // a row is read by the class its list style is drawn with
                String row = items.getString(i);
                String style = items.getJSONObject(i).optString("list_style");
                // A missing or unknown list_style falls to the plain BaseModel reading.
                BaseModel item = ContentModel.ItemType.TYPE_VOD.value.equals(style) ? VideoItem.parse(row)
                        : ContentModel.ItemType.TYPE_INDEX_LIST_SPECIAL.value.equals(style) ? SpecialListPage.parseSpecial(row)
                        : BaseModel.fromJson(row, BaseModel.class);
                // Rows read as null or with id 0 are dropped. The page may then hold fewer items
                // than pageSize, and total is not changed.
                if (item != null && item.getId() != 0) {
                    result.getItems().add(item);
                }
            }
            return result;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public int getLogicId() {
        return logicId;
    }

    public void setLogicId(int logicId) {
        this.logicId = logicId;
    }
}
