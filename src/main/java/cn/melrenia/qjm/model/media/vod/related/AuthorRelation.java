/*
 * Parses one entry of a detail reply's authorRelations array into id, title and thumbnail, for the
 * list of the author's other programmes; missing keys give 0 or empty strings.
 */
package cn.melrenia.qjm.model.media.vod.related;

import org.json.JSONObject;

import cn.melrenia.qjm.model.base.BaseEntity;

/**
 * Another programme of the same author: {@code id, title, thumb}.
 */
public class AuthorRelation extends BaseEntity {
    private String title;
    private String thumb;

    public static AuthorRelation parse(JSONObject json) {
        AuthorRelation relation = new AuthorRelation();
        relation.id = json.optInt("id");
        relation.title = json.optString("title");
        relation.thumb = json.optString("thumb");
        return relation;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
