/*
 * Parses a search reply into PostSummary rows plus total and pageSize; PostSummary.parse reads
 * each row together with its matched keywords.
 */
package search;

import org.json.JSONArray;
import org.json.JSONObject;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.model.BaseList;
import app.storage.AppException;

/**
 * The posts found for a keyword: {code, message, data:{total, page, pageSize, data:[post + keywords]}}.
 */
public class PostSearchResult extends BaseList<PostSummary> {

    public static PostSearchResult parse(String json) throws AppException {
        PostSearchResult result = new PostSearchResult();
        ApiResult status = CodeResult.parse(json);
        // A failed reply code is thrown as a load failure rather than returned as an empty result.
        if (!status.isSuccess()) {
            throw AppException.wrapLoadFailure(new RuntimeException(status.getMessage()));
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray items = data.optJSONArray("data");
            for (int i = 0; items != null && i < items.length(); i++) {
                result.getItems().add(PostSummary.parse(items.getString(i)));
            }
            // With no total in the data, the number of rows read is used: two rows give 2.
            result.setTotal(data.optInt("total", result.getItems().size()));
            result.setPageSize(data.optInt("pageSize"));
            return result;
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public int getTotal() {
        return total;
    }
}
