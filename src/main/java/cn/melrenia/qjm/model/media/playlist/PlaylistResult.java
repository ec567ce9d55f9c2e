/*
 * Parses a live channel's playlist reply into MediaItems, passing the reply's channel id, name and
 * stream to each programme, and marks the programme on air from playingIndex. Every item gets the
 * same video flag from the caller.
 */
package cn.melrenia.qjm.model.media.playlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.model.base.ListResult;

/**
 * A live channel's programme list and the programme on air:
 * {@code {"code":0,"data":{"channel":{"id","name","liveUrl"},"playingIndex":n,"list":[programme...]}}}.
 */
public class PlaylistResult<T extends MediaItem> implements ListResult<T> {
    private final List<T> items = new ArrayList<>();
    private PlaylistEntry playingEntry;

    /**
     * A programme of the list and its place in it.
     */
    public static class PlaylistEntry {
        private final MediaItem mediaItem;
        private final int index;

        public PlaylistEntry(MediaItem mediaItem, int index) {
            this.mediaItem = mediaItem;
            this.index = index;
        }

        public MediaItem getMediaItem() {
            return mediaItem;
        }

        public int getIndex() {
            return index;
        }
    }

    public static PlaylistResult<MediaItem> parse(String json, boolean video) throws JSONException {
        PlaylistResult<MediaItem> result = new PlaylistResult<>();
        JSONObject data = new JSONObject(json).getJSONObject("data");
        JSONObject channel = data.optJSONObject("channel");
        // Without a channel object the programmes get id 0, an empty name and an empty fallback
        // stream, so a programme without its own playUrl then has an empty URL.
        int channelId = channel == null ? 0 : channel.optInt("id");
        String channelName = channel == null ? "" : channel.optString("name");
        String channelUrl = channel == null ? "" : channel.optString("liveUrl");
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            result.items.add(MediaItem.parse(array.getJSONObject(i), channelId, channelName, channelUrl, video));
        }
        // A missing index gives -1; an index outside the list leaves playingEntry null. With three
        // programmes, index 2 marks the third and index 3 marks none.
        int playing = data.optInt("playingIndex", -1);
        if (playing >= 0 && playing < result.items.size()) {
            result.playingEntry = new PlaylistEntry(result.items.get(playing), playing);
        }
        return result;
    }

    @Override
    public List<T> getList() {
        return items;
    }

    /**
     * Null when the reply named no playing programme or gave an index outside the list.
     */
    public PlaylistEntry getPlayingEntry() {
        return playingEntry;
    }
}
