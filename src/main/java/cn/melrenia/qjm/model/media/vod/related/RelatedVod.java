/*
 * Parses one entry of a detail reply's relatedVods array into id, title and thumbnail for the
 * related list; a missing id gives 0, and a missing title or thumb gives an empty string.
 */
package cn.melrenia.qjm.model.media.vod.related;

import org.json.JSONObject;

import cn.melrenia.qjm.model.base.BaseEntity;

/**
 * A programme shown beside a video-on-demand programme: {@code id, title, thumb}.
 */
public class RelatedVod extends BaseEntity {
    private String title;
    private String thumb;

    public static RelatedVod parse(JSONObject json) {
        RelatedVod vod = new RelatedVod();
        vod.id = json.optInt("id");
        vod.title = json.optString("title");
        vod.thumb = json.optString("thumb");
        return vod;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
