package cn.melrenia.qjm.model.media;

import org.json.JSONObject;

import cn.melrenia.qjm.model.base.BaseEntity;

/**
 * A live TV or radio channel: {@code id, title, playUrl, thumb, keyInfo{genericKey}, video} (video
 * false for a radio channel; a channel without the flag is a TV one).
 */
public class LiveChannel extends BaseEntity {
    private String title;
    private String playUrl;
    private String thumbnail;
    private GenericKeyInfo keyInfo;
    private boolean video;

    public static LiveChannel parse(JSONObject json) {
        LiveChannel channel = new LiveChannel();
        channel.id = json.optInt("id");
        channel.title = json.optString("title");
        channel.playUrl = json.optString("playUrl");
        channel.thumbnail = json.optString("thumb");
        // optJSONObject yields null for a missing or non-object keyInfo, and parse turns that into
        // a null key info.
        channel.keyInfo = GenericKeyInfo.parse(json.optJSONObject("keyInfo"));
        // Defaults to true so that a channel without the flag counts as TV; only an explicit false
        // marks radio.
        channel.video = json.optBoolean("video", true);
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public GenericKeyInfo getKeyInfo() {
        return keyInfo;
    }

    public boolean isVideo() {
        return video;
    }
}
