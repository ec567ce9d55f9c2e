/*
 * Parses the list-page form of a special. The whole response is read as a SpecialListPage, each
 * element of its "special_content_list" array becomes a child SpecialListPage, and the title image
 * is taken from "special_title_image".
 */
package app.special;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.AppException;

import app.model.BaseModel;

import app.model.ContentModel;

/**
 * 特集列表页
 */
public class SpecialListPage extends BaseModel {
    protected String titleImage;

    public static SpecialListPage parseSpecial(String json) throws AppException {
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray data = jObj.optJSONArray("special_content_list");
            // A missing or empty list returns null rather than an empty page, so callers must
            // handle null.
            if (data != null) {
                int count = data.length();
                if (count > 0) {
                    SpecialListPage content = BaseModel.fromJson(json, SpecialListPage.class);
                    for (int i = 0; i < count; i++) {
                        SpecialListPage node = BaseModel.fromJson(data.getString(i), SpecialListPage.class);
                        content.getItems().add(node);
                    }
                    content.setItemConfig(ContentModel.ItemType.TYPE_INDEX_LIST_SPECIAL);
                    // An absent key yields an empty string through the fallback.
                    content.titleImage = jObj.optString("special_title_image", "");
                    return content;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.wrapParseFailure(new RuntimeException("解析列表页节点出错了:" + e.getMessage()));
        }
        return null;
    }

    public String getTitleImage() {
        return titleImage;
    }
}
