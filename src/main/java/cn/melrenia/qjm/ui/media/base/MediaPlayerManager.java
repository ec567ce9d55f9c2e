package cn.melrenia.qjm.ui.media.base;

import android.app.Application;
import android.app.Service;

import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.ui.media.service.PlayService;

/**
 * The app's one playlist manager (AppContext.getMediaPlayerManager): the live channel's programmes
 * the player screens hand it, played by {@link PlayService}.
 */
public class MediaPlayerManager extends ListPlaylistManager<MediaItem> {
    private final Application application;

    /**
     * The application is held only so the playlist library can get it through getApplication.
     */
    public MediaPlayerManager(Application application) {
        this.application = application;
    }

    @Override
    protected Application getApplication() {
        return application;
    }

    /**
     * The playlist library starts this service to play the items, so PlayService is what actually
     * plays them.
     */
    @Override
    protected Class<? extends Service> getMediaServiceClass() {
        return PlayService.class;
    }
}
