/*
 * Turns the picture-group reply into one object. parse reads the message into result. When data is
 * an object, it also reads the id, the text fields, the publish date through
 * CommonTextUtils.parseDate, and each entry of pictures through PictureItem.parse. The getters
 * only read what parse stored.
 */
package cn.melrenia.qjm.model.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * A picture group (a news post made of pictures) as its detail screen shows it:
 * {@code {"code":0,"message":"..","data":{"id","title","source","pubDate":"yyyy-MM-dd HH:mm:ss",
 * "description","pictures":[{"url","description"}]}}}; without data the id stays 0.
 */
public class PictureGroup {
    private int id;
    private String result;
    private String title;
    private String source;
    private Date pubDate;
    private String description;
    /**
     * The list is final and filled only by parse, so getPictures returns this same list, empty
     * rather than null when there are no pictures.
     */
    private final List<PictureItem> pictures = new ArrayList<>();

    public static PictureGroup parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PictureGroup group = new PictureGroup();
        // optString gives an empty string when message is missing, so result is not null after
        // parse.
        group.result = object.optString("message");
        JSONObject data = object.optJSONObject("data");
        // A reply without a data object still yields a group with only result set: id 0, the other
        // fields null and pictures empty.
        if (data != null) {
            group.id = data.optInt("id");
            group.title = data.optString("title");
            group.source = data.optString("source");
            group.pubDate = CommonTextUtils.parseDate(data.optString("pubDate"));
            group.description = data.optString("description");
            JSONArray array = data.optJSONArray("pictures");
            // The array != null test in the loop condition covers a missing pictures key.
            // getJSONObject throws JSONException if an entry is not an object, and parse passes
            // that exception on.
            for (int i = 0; array != null && i < array.length(); i++) {
                group.pictures.add(PictureItem.parse(array.getJSONObject(i)));
            }
        }
        return group;
    }

    public int getId() {
        return id;
    }

    /**
     * The server's message on the reply.
     */
    public String getResult() {
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }

    public List<PictureItem> getPictures() {
        return pictures;
    }
}
