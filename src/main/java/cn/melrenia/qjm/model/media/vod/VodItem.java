/*
 * Parses one library entry of a video-on-demand list into id, title, thumbnail, author and view
 * count; missing keys give empty strings or 0.
 */
package cn.melrenia.qjm.model.media.vod;

import org.json.JSONObject;

import cn.melrenia.qjm.model.base.BaseEntity;

/**
 * A video-on-demand programme of the library: {@code id, title, thumb, author, viewCount}.
 */
public class VodItem extends BaseEntity {
    private String title;
    private String thumb;
    private String author;
    private int viewCount;

    public static VodItem parse(JSONObject json) {
        VodItem item = new VodItem();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.thumb = json.optString("thumb");
        item.author = json.optString("author");
        // Read as a number, so a missing count, or one that is not a number, gives 0.
        item.viewCount = json.optInt("viewCount");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public int getViewCount() {
        return viewCount;
    }
}
