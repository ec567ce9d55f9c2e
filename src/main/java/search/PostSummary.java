/*
 * Reads a searched post in two passes over the same JSON: BaseModel.fromJson fills the inherited
 * fields, then the keywords array is read into Keyword objects.
 */
package search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model.BaseModel;
import app.storage.AppException;

/**
 * A post found by a search, with the searched words that it matched.
 */
public class PostSummary extends BaseModel {
    private List<Keyword> keywords = new ArrayList<>();

    public static PostSummary parse(String json) throws AppException {
        PostSummary summary = BaseModel.fromJson(json, PostSummary.class);
        try {
            JSONArray words = new JSONObject(json).optJSONArray("keywords");
            // A missing keywords array leaves the list empty rather than null.
            for (int i = 0; words != null && i < words.length(); i++) {
                summary.keywords.add(new Keyword(words.getString(i)));
            }
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
        return summary;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }
}
