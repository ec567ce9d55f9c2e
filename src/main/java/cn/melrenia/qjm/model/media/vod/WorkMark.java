package cn.melrenia.qjm.model.media.vod;

import org.json.JSONObject;

import cn.melrenia.qjm.model.base.BaseEntity;

/**
 * A category ("work mark") of the video-on-demand library: {@code id, name, icon}.
 */
public class WorkMark extends BaseEntity {
    private String name;
    private String icon;

    /**
     * Missing keys give id 0 and an empty name and icon; nothing here throws.
     */
    public static WorkMark parse(JSONObject json) {
        WorkMark mark = new WorkMark();
        mark.id = json.optInt("id");
        mark.name = json.optString("name");
        mark.icon = json.optString("icon");
        return mark;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
