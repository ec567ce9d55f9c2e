/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * the app's handle on the playlist: the items and the current position, the id of the playlist,
 * which media types may play, the video player, and the screens that follow it. play, pause/play
 * and stop are sent to the playlist service (getMediaServiceClass), which reports the item and the
 * state back here.
 */
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlaylistManager<I extends IPlaylistItem> {
    public static final int AUDIO = 1;
    public static final int VIDEO = 1 << 1;
    public static final long INVALID_ID = -1;
    public static final int INVALID_POSITION = -1;

    private final List<PlaylistListener<I>> listeners = new CopyOnWriteArrayList<>();
    protected int currentPosition = INVALID_POSITION;
    protected long playlistId = INVALID_ID;
    protected int allowedType = AUDIO | VIDEO;
    protected VideoPlayerApi videoPlayer;
    private PlaylistServiceCore.State currentPlaybackState = PlaylistServiceCore.State.STOPPED;
    private PlaylistItemChange<I> currentItemChange;

    protected abstract Application getApplication();

    protected abstract Class<? extends Service> getMediaServiceClass();

    protected abstract int getItemCount();

    @Nullable
    protected abstract I getItem(int position);

    @Nullable
    public I getCurrentItem() {
        return currentPosition >= 0 && currentPosition < getItemCount() ? getItem(currentPosition) : null;
    }

    public void setCurrentPosition(int position) {
        currentPosition = Math.min(position, getItemCount() - 1);
    }

    /**
     * True when the item has the media type and URL of the current item.
     */
    public boolean isPlayingItem(@Nullable I item) {
        I current = getCurrentItem();
        if (current == null || item == null) {
            return false;
        }
        if (current == item) {
            return true;
        }
        return current.getMediaType() == item.getMediaType()
                && current.getMediaUrl() != null && current.getMediaUrl().equals(item.getMediaUrl());
    }

    public long getId() {
        return playlistId;
    }

    public void setId(long id) {
        this.playlistId = id;
    }

    /**
     * Forgets the items, the position and the id.
     */
    public void reset() {
        clearItems();
        currentPosition = INVALID_POSITION;
        playlistId = INVALID_ID;
    }

    /**
     * Plays the current item: from seekPosition (ms), or only prepared and paused when startPaused.
     */
    public void play(int seekPosition, boolean startPaused) {
        Intent intent = serviceIntent(PlaylistServiceCore.ACTION_PLAY);
        intent.putExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, seekPosition);
        intent.putExtra(PlaylistServiceCore.EXTRA_START_PAUSED, startPaused);
        getApplication().startService(intent);
    }

    public void invokePausePlay() {
        getApplication().startService(serviceIntent(PlaylistServiceCore.ACTION_PLAY_PAUSE));
    }

    public void invokeStop() {
        getApplication().startService(serviceIntent(PlaylistServiceCore.ACTION_STOP));
    }

    /**
     * The media types (AUDIO, VIDEO, or both) that may play; items of other types are skipped.
     */
    public void setAllowedMediaType(int allowedType) {
        this.allowedType = allowedType;
    }

    public boolean isAllowedType(@Nullable I item) {
        return item != null && (item.getMediaType() & allowedType) != 0;
    }

    @Nullable
    public VideoPlayerApi getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(@Nullable VideoPlayerApi videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        listeners.remove(listener);
    }

    @Nullable
    public PlaylistItemChange<I> getCurrentItemChangedEvent() {
        return currentItemChange;
    }

    @NonNull
    public PlaylistServiceCore.State getCurrentPlaybackState() {
        return currentPlaybackState;
    }

    public boolean isNextAvailable() {
        return currentPosition + 1 < getItemCount();
    }

    public boolean isPreviousAvailable() {
        return currentPosition > 0 && getItemCount() > 0;
    }

    /**
     * Moves to the next item and returns it, or null at the end.
     */
    @Nullable
    public I next() {
        if (!isNextAvailable()) {
            return null;
        }
        currentPosition++;
        return getCurrentItem();
    }

    /**
     * Called by the playlist service.
     */
    public void onPlaylistItemChanged(@Nullable I item, boolean hasNext, boolean hasPrevious) {
        currentItemChange = new PlaylistItemChange<>(item, hasNext, hasPrevious);
        for (PlaylistListener<I> listener : listeners) {
            listener.onPlaylistItemChanged(item, hasNext, hasPrevious);
        }
    }

    /**
     * Called by the playlist service.
     */
    public void onPlaybackStateChanged(@NonNull PlaylistServiceCore.State state) {
        currentPlaybackState = state;
        for (PlaylistListener<I> listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    protected abstract void clearItems();

    private Intent serviceIntent(String action) {
        Intent intent = new Intent(getApplication(), getMediaServiceClass());
        intent.setAction(action);
        return intent;
    }
}
