package cn.melrenia.qjm.data.api.media;

import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.model.media.playlist.PlaylistResult;

/**
 * The programme list of a live channel and the programme on air; the programmes play as video or
 * as audio.
 */
public class ChannelPlayListApi extends MediaListApi<PlaylistResult<MediaItem>> {
    /**
     * Defaults to video. Set it before parse, which reads the programmes as video or audio items
     * accordingly.
     */
    private boolean video = true;

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    protected String getController() {
        return "Live";
    }

    @Override
    protected String getAction() {
        return "playList";
    }

    @Override
    public PlaylistResult<MediaItem> parse(String json) throws Exception {
        return PlaylistResult.parse(json, video);
    }
}
