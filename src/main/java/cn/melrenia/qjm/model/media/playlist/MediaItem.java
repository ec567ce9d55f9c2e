/*
 * Holds one programme of a live channel for the playlist player, built either by parse from a
 * playlist reply or field by field through the setters. The player reads it through IPlaylistItem:
 * getMediaUrl gives the stream and getMediaType picks video or audio from the video flag. Channel
 * id and playlist id are kept equal, both by parse and by setChannelId.
 */
package cn.melrenia.qjm.model.media.playlist;

import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

import org.json.JSONObject;

import java.io.Serializable;

import app.config.FragmentConfig;

/**
 * One programme of a live channel's playlist (or the channel itself when a player screen starts):
 * the channel, the programme's name and times, and the stream the player plays.
 */
public class MediaItem implements IPlaylistItem, Serializable {
    private int playlistId;
    private int channelId;
    private int parentId;
    /**
     * Defaults to true, so an item built through the setters plays as video unless setVideo(false)
     * is called.
     */
    private boolean video = true;
    private String liveUrl;
    private String channelName;
    private String programName;
    private String thumbPath;
    private String coverImage;
    private String startTime;
    private String endTime;
    /**
     * Never set by parse; only setContentConfig fills it, so it is null for a parsed programme.
     */
    private FragmentConfig contentConfig;

    /**
     * A programme of the reply of the playlist API: {@code id, title, startTime, endTime, playUrl,
     * thumb, cover}; the channel's fields come from the reply's channel.
     */
    public static MediaItem parse(JSONObject json, int channelId, String channelName, String channelUrl, boolean video) {
        MediaItem item = new MediaItem();
        // The playlist id is the channel id, so all programmes of one channel share one playlist.
        item.playlistId = channelId;
        item.channelId = channelId;
        // parentId holds the programme's own id; optInt gives 0 when it is missing.
        item.parentId = json.optInt("id");
        item.video = video;
        item.channelName = channelName;
        item.programName = json.optString("title");
        item.startTime = json.optString("startTime");
        item.endTime = json.optString("endTime");
        String url = json.optString("playUrl");
        // optString gives an empty string for a missing playUrl, so such a programme plays the
        // channel's stream: with playUrl absent and channelUrl "x", liveUrl becomes "x".
        item.liveUrl = url.isEmpty() ? channelUrl : url;
        item.thumbPath = json.optString("thumb");
        // Without a cover key the cover falls back to the thumbnail just read; an empty cover
        // value stays empty.
        item.coverImage = json.optString("cover", item.thumbPath);
        return item;
    }

    @Override
    public int getMediaType() {
        return getItemType();
    }

    @Override
    public String getMediaUrl() {
        return liveUrl;
    }

    /**
     * The programme's name, shown by the player's notification.
     */
    @Override
    public String getTitle() {
        return programName;
    }

    public int getItemType() {
        // The playlist manager's VIDEO or AUDIO constant, chosen by the video flag alone.
        return video ? BasePlaylistManager.VIDEO : BasePlaylistManager.AUDIO;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getCid() {
        return channelId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /**
     * Same value as getLiveUrl and getMediaUrl.
     */
    public String getPlayUrl() {
        return liveUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public FragmentConfig getContentConfig() {
        return contentConfig;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setChannelId(int channelId) {
        // Kept equal to playlistId, as parse sets them.
        this.channelId = channelId;
        this.playlistId = channelId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setContentConfig(FragmentConfig contentConfig) {
        this.contentConfig = contentConfig;
    }
}
