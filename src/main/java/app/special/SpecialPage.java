/*
 * Parses a special page response. The status is checked through CodeResult first. The "data"
 * object then fills the page's base fields, its layout style, background image and content, and
 * its list of categories. CategoryListPage.parseCategories walks that list and looks categories up
 * by id through findCategory.
 */
package app.special;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.storage.AppException;

import app.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 专题页
 */
public class SpecialPage extends BaseModel {
    private final List<SpecialCategory> categories = new ArrayList<>();
    private LayoutStyle layoutStyle = LayoutStyle.Normal;

    @Nullable
    public static SpecialPage parse(String json) throws AppException {
        // A blank response returns null without any status check.
        if (CommonTextUtils.isBlank(json)) {
            return null;
        }

        ApiResult result = CodeResult.parse(json);
        // A failed status is logged with its code and message and thrown as AppException before
        // any content is read.
        if (!result.isSuccess()) {
            LogUtil.e("服务器端接口返回错误,code:" + result.getStatus().code + ",message: " + result.getMessage());
            throw AppException.wrapParseFailure(new RuntimeException(result.getMessage()));
        }

        try {
            JSONObject jObj = new JSONObject(json);
            // Unlike the opt calls below, getJSONObject throws when "data" is missing or not an
            // object, and that surfaces as AppException.
            JSONObject data = jObj.getJSONObject("data");

            SpecialPage page = BaseModel.fromJson(data.toString(), SpecialPage.class);
            // An absent or unknown layout_style falls back to Normal.
            page.layoutStyle = LayoutStyle.fromLabel(data.optString("layout_style"), LayoutStyle.Normal);
            page.setImageUrl(data.optString("special_background_image"));
            page.setContent(data.optString("post_content"));
            JSONArray categories = data.optJSONArray("special_category_info");
            if (categories != null) {
                for (int i = 0; i < categories.length(); ++i) {
                    JSONObject jCate = categories.optJSONObject(i);
                    // Array entries that are not objects are skipped, and a missing "id" becomes 0
                    // through optInt.
                    if (jCate != null) {
                        SpecialCategory pair = new SpecialCategory();
                        pair.setId(jCate.optInt("id"));
                        pair.setSpecialId(jCate.optInt("special_id", 0));
                        pair.setTitle(jCate.optString("category_title"));
                        pair.setLayoutStyle(LayoutStyle.fromLabel(jCate.optString("layout_style"), LayoutStyle.Normal));
                        page.categories.add(pair);
                    }
                }
            }
            return page;
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.wrapParseFailure(new RuntimeException("解析列表页节点出错了:" + e.getMessage()));
        }
    }

    /**
     * A linear search that returns the first category whose id matches, or null when none does.
     */
    @Nullable
    public SpecialCategory findCategory(@IntRange(from = 0) int cateId) {
        for (SpecialCategory c : categories) {
            if (c.getId() == cateId) {
                return c;
            }
        }
        return null;
    }

    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    public List<SpecialCategory> getCategories() {
        return categories;
    }
}
