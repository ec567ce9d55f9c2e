/*
 * Parses the reply of a video-on-demand detail request into one object holding the reply's status
 * and the programme's fields, with the author's other programmes and the related programmes parsed
 * into their own result lists. A reply without data still parses, and then only code and message
 * are set.
 */
package cn.melrenia.qjm.model.media.vod;

import org.json.JSONException;
import org.json.JSONObject;

import cn.melrenia.qjm.model.media.vod.related.AuthorRelationResult;
import cn.melrenia.qjm.model.media.vod.related.RelatedVodResult;

/**
 * A video-on-demand programme as its detail screen shows it:
 * {@code {"code":0,"message":"..","data":{"id","title","author","authorAvatar","viewCount","description",
 * "thumb","videoUrl","shareUrl","authorRelations":[..],"relatedVods":[..]}}}; code 0 is success.
 */
public class VodDetail {
    /**
     * -1 until parsed, and parse keeps -1 when the reply has no code, so such a reply is never a
     * success.
     */
    private int code = -1;
    private String message;
    private int id;
    private String title;
    private String author;
    private String authorAvatar;
    /**
     * Kept as text, unlike VodItem, which reads viewCount as a number.
     */
    private String viewCount;
    private String description;
    private String imageUrl;
    private String videoUrl;
    private String shareUrl;
    private AuthorRelationResult authorRelations;
    private RelatedVodResult relatedVods;

    public static VodDetail parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        VodDetail detail = new VodDetail();
        detail.code = object.optInt("code", -1);
        detail.message = object.optString("message");
        JSONObject data = object.optJSONObject("data");
        // Without data every field below stays unset: the strings and both relation results are
        // null and id is 0.
        if (data != null) {
            detail.id = data.optInt("id");
            detail.title = data.optString("title");
            detail.author = data.optString("author");
            detail.authorAvatar = data.optString("authorAvatar");
            detail.viewCount = data.optString("viewCount");
            detail.description = data.optString("description");
            detail.imageUrl = data.optString("thumb");
            detail.videoUrl = data.optString("videoUrl");
            detail.shareUrl = data.optString("shareUrl");
            // A missing array gives an empty result, not null; an array element that is not an
            // object makes the whole parse throw JSONException.
            detail.authorRelations = AuthorRelationResult.parse(data.optJSONArray("authorRelations"));
            detail.relatedVods = RelatedVodResult.parse(data.optJSONArray("relatedVods"));
        }
        return detail;
    }

    /**
     * Only code 0 counts; any other code, or none, is a failure, and getMessage then gives the
     * reply's message, empty when absent.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    /**
     * The number of views, as text.
     */
    public String getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public AuthorRelationResult getAuthorRelations() {
        return authorRelations;
    }

    public RelatedVodResult getRelatedVods() {
        return relatedVods;
    }
}
