/*
 * Video detail model built from a JSON detail string, holding its vod id and a play source
 * attached later through setPlayInfo. Fields are filled by BaseModel.fromJson before defaults and
 * the id-derived model id are added.
 */
package vod;

import androidx.annotation.Nullable;

import app.model.BaseModel;
import app.model.ContentModel;
import theme.MenuThemeItem;
import app.storage.AppException;

import java.util.Objects;

import org.json.JSONObject;

public class VideoItem extends BaseModel {
    private String vodId;
    private VideoSource playInfo;
    public static VideoItem parse(String detailJson) throws AppException {
        try {
            VideoItem videoDetail = BaseModel.fromJson(detailJson, VideoItem.class);
            // After this step getTheme is non-null for every parsed item.
            if (videoDetail.getTheme() == null) {
                videoDetail.setTheme(new MenuThemeItem());
            }
            videoDetail.setItemConfig(ContentModel.ItemType.TYPE_VOD);
            videoDetail.vodId = new JSONObject(detailJson).optString("vod_id");
            // optString yields an empty string when vod_id is absent; items with equal vod ids get
            // equal model ids.
            videoDetail.modelId = Objects.hashCode(videoDetail.vodId);
            return videoDetail;

        } catch (Exception e) {
            // Any failure, including malformed JSON, is printed and ends as a null return rather
            // than an AppException.
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public VideoSource getPlayInfo() {
        return playInfo;
    }

    public String getVodId() {
        return vodId;
    }

    public void setPlayInfo(VideoSource playInfo) {
        this.playInfo = playInfo;
    }
}
