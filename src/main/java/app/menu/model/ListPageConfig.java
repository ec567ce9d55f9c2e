/*
 * Parses a list page's dynamic section settings: a pinned top label, a compact text block and a
 * recommended-authors block. Every field has a default, and a JSON key overrides only the value it
 * names. A block's enabled flag is simply whether its JSON object exists. MenuNode stores the
 * result per node and falls back to the parent's config when its own is null.
 */
package app.menu.model;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import app.model.TopLabel;

public class ListPageConfig extends IdentifiedModel {
    private boolean compactEnabled = false;
    private boolean recommendEnabled = false;
    private int topItemLessThanOrder = 9;
    private boolean topItemEnabled = true;

    private int compactStart = 0;
    private int compactCount = 4;
    private int compactLineCount = 4;

    private int recommendStart = 1;
    private int recommendCount;
    private int recommendPosition = 11;

    private TopLabel topItem = new TopLabel(true);

    @Nullable
    public static ListPageConfig parse(String jsonData, int id) throws AppException {
        ListPageConfig config = new ListPageConfig();
        // The id is set before the blank check, but blank input still returns null and this object
        // is dropped.
        config.withId(id);
        if (CommonTextUtils.isBlank(jsonData)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONObject compact = json.optJSONObject("compactText"); // 紧凑文字列表
            JSONObject recommend = json.optJSONObject("recommondAuthors"); // 推荐作者
            JSONObject jsonTopConfig = json.optJSONObject("topItem");

            // Without a topItem object, the pinned label stays enabled with its default TopLabel.
            if (jsonTopConfig != null) {
                config.topItemEnabled = jsonTopConfig.optBoolean("enable", true);
            }
            // A topItem object with enable false only flips topItemEnabled; the default TopLabel
            // stays in place and lessThanOrder is not read.
            if (config.topItemEnabled && jsonTopConfig != null) {
                String color = jsonTopConfig.optString("color", "#ff5a5f");
                config.topItemLessThanOrder = jsonTopConfig.optInt("lessThanOrder", config.topItemLessThanOrder);
                String text = jsonTopConfig.optString("text", "置顶");
                String bgColor = jsonTopConfig.optString("backgroundColor");
                config.topItem = new TopLabel(config.isTopItemEnabled(), text, color, bgColor);
            }

            // The presence of compactText alone enables the block; any key it lacks keeps its
            // default of start 0, count 4 or lineCount 4.
            config.compactEnabled = compact != null;
            if (config.compactEnabled) {
                config.compactStart = compact.optInt("start", config.compactStart);
                config.compactCount = compact.optInt("count", config.compactCount);
                config.compactLineCount = compact.optInt("lineCount", config.compactLineCount);
            }
            // recommendCount defaults to 0, so a recommondAuthors object without count enables the
            // block with zero items; start defaults to 1 and position to 11.
            config.recommendEnabled = recommend != null;
            if (config.recommendEnabled) {
                config.recommendCount = recommend.optInt("count", config.recommendCount);
                config.recommendStart = recommend.optInt("start", config.recommendStart);
                config.recommendPosition = recommend.optInt("position", config.recommendPosition);
            }

            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is converted here; its message is prefixed before being wrapped
            // as a parse failure.
            throw AppException.wrapParseFailure(new RuntimeException("解析列表页节点出错了:" + e.getMessage()));
        }
    }

    public int getCompactLineCount() {
        return compactLineCount;
    }

    public int getCompactCount() {
        return compactCount;
    }

    public int getCompactStart() {
        return compactStart;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int getRecommendStart() {
        return recommendStart;
    }

    public int getRecommendPosition() {
        return recommendPosition;
    }

    public TopLabel getTopItem() {
        return topItem;
    }

    public int getTopItemLessThanOrder() {
        return topItemLessThanOrder;
    }

    public boolean isCompactEnabled() {
        return compactEnabled;
    }

    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    public boolean isTopItemEnabled() {
        return topItemEnabled;
    }
}
