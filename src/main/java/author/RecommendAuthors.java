/*
 * Turns a {code, message, data} reply into the authors row. A failed status becomes a load failure
 * before any parsing. Each entry of data.data is then parsed into a BaseModel and added to the
 * items the base class keeps, which getAuthors hands back.
 */
package author;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.model.BaseModel;
import app.storage.AppException;

/**
 * The recommended authors shown as one row of a news list.
 */
public class RecommendAuthors extends BaseModel {

    /**
     * Reads the authors from data.data of a {code, message, data} reply.
     */
    public static RecommendAuthors parse(String json) throws AppException {
        ApiResult result = CodeResult.parse(json);
        if (!result.isSuccess()) {
            throw AppException.wrapLoadFailure(new RuntimeException(result.getMessage()));
        }
        try {
            RecommendAuthors authors = new RecommendAuthors();
            // A missing inner array gives an empty list. A missing outer data object throws, which
            // is caught below as a JSON failure.
            JSONArray items = new JSONObject(json).getJSONObject("data").optJSONArray("data");
            for (int i = 0; items != null && i < items.length(); i++) {
                authors.getItems().add(BaseModel.fromJson(items.getString(i), BaseModel.class));
            }
            return authors;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public List<BaseModel> getAuthors() {
        return getItems();
    }
}
