/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * the playlist service with its notification and media session. While an item plays the service
 * runs in the foreground with a media notification (small icon getNotificationIconRes(), large
 * image getLargeNotificationImage() or the default one, a click opens
 * getNotificationClickPendingIntent(), buttons pause/play and stop); the media session carries the
 * title, the artwork (getRemoteViewArtwork() or the default) and a display icon
 * (getDefaultLargeNotificationSecondaryImage() or getRemoteViewIconRes()) for the lock screen and
 * other controllers. With each new item the subclass is asked to load its images.
 */
package com.devbrackets.android.playlistcore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

public abstract class BasePlaylistService<I extends IPlaylistItem, M extends BasePlaylistManager<I>> extends PlaylistServiceCore<I, M> {
    private static final String TAG = "BasePlaylistService";
    private static final String CHANNEL_ID = "playlistcore_playback";

    private MediaSession mediaSession;
    private boolean foreground;

    protected abstract int getNotificationId();

    @NonNull
    protected abstract PendingIntent getNotificationClickPendingIntent();

    @DrawableRes
    protected abstract int getNotificationIconRes();

    @DrawableRes
    protected abstract int getRemoteViewIconRes();

    @Nullable
    protected abstract Bitmap getDefaultLargeNotificationImage();

    @Nullable
    protected abstract Bitmap getDefaultLargeNotificationSecondaryImage();

    @Nullable
    protected abstract Bitmap getDefaultRemoteViewArtwork();

    @Nullable
    protected abstract Bitmap getLargeNotificationImage();

    @Nullable
    protected abstract Bitmap getRemoteViewArtwork();

    /**
     * A new item plays: load its large notification image (size in px); getLargeNotificationImage
     * returns it once loaded.
     */
    protected abstract void updateLargeNotificationImage(int size, I playlistItem);

    /**
     * A new item plays: load its artwork; getRemoteViewArtwork returns it once loaded.
     */
    protected abstract void updateRemoteViewArtwork(I playlistItem);

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
            }
        }
        try {
            mediaSession = new MediaSession(this, TAG);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    performPlay();
                }

                @Override
                public void onPause() {
                    performPause();
                }

                @Override
                public void onStop() {
                    performStop();
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "no media session: " + e);
            mediaSession = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNotification();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    @Override
    protected void onPlaylistItemChanged(@NonNull I item) {
        int size = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        updateLargeNotificationImage(size, item);
        updateRemoteViewArtwork(item);
    }

    @Override
    protected void onPlaybackStateChanged(@NonNull State state) {
        updateMediaSession(state);
        switch (state) {
            case PREPARING:
            case PLAYING:
            case SEEKING:
            case RETRIEVING:
                showNotification(true);
                break;
            case PAUSED:
                showNotification(false);
                break;
            default:
                removeNotification();
                break;
        }
    }

    private void showNotification(boolean ongoing) {
        Notification notification = buildNotification(ongoing);
        if (ongoing) {
            startForeground(getNotificationId(), notification);
            foreground = true;
        } else {
            if (foreground) {
                stopForeground(false);
                foreground = false;
            }
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(getNotificationId(), notification);
            }
        }
    }

    private void removeNotification() {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(getNotificationId());
        }
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification(boolean playing) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        Bitmap large = getLargeNotificationImage();
        if (large == null) {
            large = getDefaultLargeNotificationImage();
        }
        builder.setSmallIcon(getNotificationIconRes())
                .setContentTitle(currentPlaylistItem != null ? currentPlaylistItem.getTitle() : null)
                .setContentIntent(getNotificationClickPendingIntent())
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDeleteIntent(actionIntent(ACTION_STOP, 2))
                .addAction(new Notification.Action.Builder(null,
                        playing ? "Pause" : "Play", actionIntent(ACTION_PLAY_PAUSE, 1)).build())
                .addAction(new Notification.Action.Builder(null, "Stop", actionIntent(ACTION_STOP, 2)).build());
        if (large != null) {
            builder.setLargeIcon(large);
        }
        Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(0, 1);
        if (mediaSession != null) {
            style.setMediaSession(mediaSession.getSessionToken());
        }
        builder.setStyle(style);
        return builder.build();
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, getClass()).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(this, requestCode, intent, flags);
    }

    private void updateMediaSession(State state) {
        if (mediaSession == null) {
            return;
        }
        MediaMetadata.Builder metadata = new MediaMetadata.Builder();
        if (currentPlaylistItem != null) {
            metadata.putString(MediaMetadata.METADATA_KEY_TITLE, currentPlaylistItem.getTitle());
        }
        Bitmap artwork = getRemoteViewArtwork();
        if (artwork == null) {
            artwork = getDefaultRemoteViewArtwork();
        }
        if (artwork != null) {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_ART, artwork);
        }
        Bitmap icon = getDefaultLargeNotificationSecondaryImage();
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), getRemoteViewIconRes());
        }
        if (icon != null) {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, icon);
        }
        mediaSession.setMetadata(metadata.build());

        long position = 0;
        if (currentMediaPlayer != null && (state == State.PLAYING || state == State.PAUSED)) {
            try {
                position = currentMediaPlayer.getCurrentPosition();
            } catch (RuntimeException e) {
                position = 0;
            }
        }
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_STOP)
                .setState(toSessionState(state), position, 1f)
                .build());
        mediaSession.setActive(state != State.STOPPED && state != State.ERROR);
    }

    private static int toSessionState(State state) {
        switch (state) {
            case RETRIEVING:
            case PREPARING:
                return PlaybackState.STATE_BUFFERING;
            case PLAYING:
                return PlaybackState.STATE_PLAYING;
            case PAUSED:
                return PlaybackState.STATE_PAUSED;
            case SEEKING:
                return PlaybackState.STATE_FAST_FORWARDING;
            case ERROR:
                return PlaybackState.STATE_ERROR;
            default:
                return PlaybackState.STATE_STOPPED;
        }
    }
}
