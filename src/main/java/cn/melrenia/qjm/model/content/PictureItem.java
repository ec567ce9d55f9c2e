package cn.melrenia.qjm.model.content;

import org.json.JSONObject;

/**
 * One picture of a picture group: {@code {"url","description"}}; the description may hold HTML.
 */
public class PictureItem {
    private String url;
    private String description;

    /**
     * Either field is an empty string when its key is missing; a missing key never throws.
     */
    public static PictureItem parse(JSONObject object) {
        PictureItem item = new PictureItem();
        item.url = object.optString("url");
        item.description = object.optString("description");
        return item;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
