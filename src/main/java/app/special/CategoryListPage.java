/*
 * Builds a flat item list for the category section of a special page from a response whose "data"
 * object holds one JSON array per category id. For each category of the given SpecialPage, in
 * order, it adds a header (the matching category itself), then the entries parsed from that
 * category's array, then a footer SpecialCategory whose title and hasMore flag show whether the
 * array had any elements. A blank response gives an empty page, and a JSONException is rethrown as
 * AppException.
 */
package app.special;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.menu.model.IdentifiedModel;
import app.storage.AppException;

import app.model.BaseModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特集列表页专题的分类列表
 */
public class CategoryListPage extends BaseModel {

    @Nullable
    public static CategoryListPage parseCategories(String json, SpecialPage page) throws AppException {
        CategoryListPage content = new CategoryListPage();

        if (!CommonTextUtils.isBlank(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                JSONObject data = jObj.optJSONObject("data");
                List<SpecialCategory> categories = page.getCategories();
                for (SpecialCategory category : categories) {
                    int cateId = category.getId();
                    // findCategory returns the first category with this id, so when ids repeat,
                    // that first category is used as the header each time.
                    SpecialCategory identifiedModel = page.findCategory(cateId);
                    if (identifiedModel == null) {
                        // 没有对应的分类编号，此种情况视为无效，忽略并继续
                        continue;
                    }
                    content.getItems().add(identifiedModel);

                    // data comes from optJSONObject and is null when "data" is absent, which is
                    // treated as no array; a missing array for a category just gives the "暂无数据" footer.
                    JSONArray jArr = data == null ? null : data.optJSONArray(String.valueOf(cateId));
                    if (jArr != null) {
                        for (int i = 0; i < jArr.length(); ++i) {
                            IdentifiedModel model = BaseModel.fromJson(jArr.getString(i), BaseModel.class);
                            // Entries that parse to null or carry id 0 are dropped.
                            if (model != null && model.getId() != 0) {
                                ((List) content.getItems()).add(model);
                            }
                        }
                    }

                    // Emptiness is judged on the raw array length, not on how many entries were
                    // kept: for categories 3 and 7 with data {"3":[{"id":11},{"id":0}]}, the items
                    // become category 3, entry 11, a hasMore footer, category 7, and a no-data
                    // footer.
                    boolean hasNoData = jArr == null || jArr.length() <= 0;
                    SpecialCategory specialCategory = new SpecialCategory();
                    specialCategory.setTitle(hasNoData ? "暂无数据" : "点击加载更多");
                    specialCategory.setHasMore(!hasNoData);
                    specialCategory.setId(cateId);
                    specialCategory.setSpecialId(page.getId());
                    content.getItems().add(specialCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw AppException.wrapParseFailure(new RuntimeException("解析列表页节点出错了:" + e.getMessage()));
            }
        }
        return content;
    }
}
