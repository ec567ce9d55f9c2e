/*
 * Playlist service that plays MediaItems from the app-wide MediaPlayerManager through a
 * MediaPlayerWrapper around an Android MediaPlayer. Artwork and thumbnails are fetched
 * asynchronously with Glide into fields that the notification and remote-view getters return,
 * while a default icon is decoded from resources on first request. Tapping the notification opens
 * AudioStationPlay_JcPlayerActivity with the current item's channel, parent, URL and names as
 * extras. When an item completes, the service moves on to the next one.
 */
package cn.melrenia.qjm.ui.media.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.media.base.MediaPlayerManager;
import cn.melrenia.qjm.ui.media.player.MediaPlayerWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.playlistcore.service.BasePlaylistService;

import org.xutils.common.util.LogUtil;

public class PlayService extends BasePlaylistService<MediaItem, MediaPlayerManager>
        implements com.devbrackets.android.playlistcore.helper.AudioFocusHelper.AudioFocusCallback {
    /**
     * 专辑图
     */
    private Bitmap artwork;
    /**
     * 缩略图
     */
    private Bitmap thumbnail;
    /**
     * 默认图
     */
    private Bitmap defaultIcon;
    /**
     * URL解析器
     */
    protected static ImageUrlBuilder urlResolver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("播放服务正在创建");
        // The static resolver is shared across service instances; it is created only if absent and
        // cleared in onDestroy, so updateRemoteViewArtwork relies on onCreate having run.
        if(urlResolver == null)
            urlResolver = new ImageUrlBuilder();
    }

    @Override
    protected void performOnMediaCompletion() {
        performNext();
        // This flag is cleared after performNext() runs.
        immediatelyPause=false;
    }

    /**
     * 服务被回收
     */
    @Override
    public void onDestroy() {
        LogUtil.e("服务被销毁了");
        // The thumbnail and artwork belong to Glide's pool, which reuses them, so they are only
        // dropped; the default icon, decoded here, is recycled. Each is nulled so the getters below
        // return null. Any exception from recycling is ignored so that super.onDestroy still runs.
        try{
            if(thumbnail!=null){
                thumbnail = null;
            }
            if(artwork!=null){
                artwork = null;
            }
            if(defaultIcon!=null){
                defaultIcon.recycle();
                defaultIcon = null;
            }
        }catch (Exception ex){
        }
        urlResolver = null;
        super.onDestroy();
    }

    @NonNull
    @Override
    protected MediaPlayerManager getPlaylistManager() {
        // Both this service and BaseMediaPlayActivity obtain the manager from
        // AppContext.getMediaPlayerManager.
        return AppContext.getInstance().getMediaPlayerManager();
    }

    @NonNull
    @Override
    protected com.devbrackets.android.playlistcore.api.AudioPlayerApi getNewAudioPlayer() {
        // Each call wraps a newly constructed MediaPlayer.
        return new MediaPlayerWrapper(new MediaPlayer());
    }

    @Nullable
    @Override
    protected Bitmap getDefaultLargeNotificationSecondaryImage() {
        // Null until getDefaultLargeNotificationImage has decoded the icon, and again after
        // onDestroy.
        return this.defaultIcon;
    }

    @Nullable
    @Override
    protected Bitmap getDefaultRemoteViewArtwork() {
        return null;
    }

    @Override
    protected void updateRemoteViewArtwork(MediaItem item) {
        if(item != null) {
            String path = item.getThumbPath();
            // The thumbnail loads asynchronously, so getRemoteViewArtwork returns the previous thumbnail or null
            // until the Glide callback fires.
            loadThumbnail(urlResolver.thumbnailUrl(path, 0, 0));
        }
    }

    @Override
    protected void updateLargeNotificationImage(int position, MediaItem itemAtPosition) {
        if(itemAtPosition != null){
            // Loads the cover image; the notification keeps the previous artwork, or null, until
            // Glide delivers the new bitmap.
            loadArtwork(itemAtPosition.getCoverImage());
        }
    }

    @Override
    protected int getNotificationIconRes() {
        return R.mipmap.icon;
    }

    @Override
    protected int getRemoteViewIconRes() {
        return R.mipmap.icon;
    }

    @Override
    protected float getAudioDuckVolume() {
        // When audio focus is ducked, the volume drops to a tenth of normal.
        return 0.1f;
    }

    @Override
    protected int getNotificationId() {
        return 468;
    }

    @NonNull
    @Override
    protected PendingIntent getNotificationClickPendingIntent() {
        Intent contentIntent = new Intent(this, AudioStationPlay_JcPlayerActivity.class);
        // These flags reuse an existing instance of the activity at the top of its task instead of
        // stacking a new one. The time-based action set next makes each intent differ under
        // Intent.filterEquals, so every call produces a new PendingIntent rather than updating an
        // earlier one.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 以当前时间作为action
        contentIntent.setAction(Long.toString(System.currentTimeMillis()));
        //点击通知时打开的界面所需的参数
        contentIntent.putExtra("cid", (int)currentPlaylistItem.getCid());
        // cid is cast to int above because onCreate reads it with getIntExtra, which returns the
        // default for a value stored under another type.
        contentIntent.putExtra("pid", currentPlaylistItem.getParentId());
        // These extras use the keys that BaseMediaPlayActivity.onCreate reads; isvideo 0 makes its
        // isVideo false.
        contentIntent.putExtra("isvideo", 0);
        contentIntent.putExtra("liveurl", currentPlaylistItem.getPlayUrl());
        contentIntent.putExtra("channelname", currentPlaylistItem.getChannelName());
        contentIntent.putExtra("programname", currentPlaylistItem.getTitle());
        // FLAG_IMMUTABLE keeps the extras fixed once created, and newer Android versions require a
        // mutability flag here.
        return PendingIntent.getActivity(this, 246, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    @Override
    protected Bitmap getRemoteViewArtwork() {
        return this.thumbnail;
    }

    @Nullable
    @Override
    protected Bitmap getLargeNotificationImage() {
        return this.artwork;
    }

    @Override
    protected Bitmap getDefaultLargeNotificationImage() {
        // Decoded lazily on first request and cached; onDestroy recycles it.
        if(defaultIcon == null)
            this.defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        return this.defaultIcon;
    }

    public void loadArtwork(String albumArtUrl) {
        // Glide delivers the bitmap on the main thread, and the latest completed load overwrites
        // artwork; a failed load leaves the previous image in place.
        Glide.with(this).asBitmap().load(albumArtUrl).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                artwork = resource;
            }
        });
    }

    public void loadThumbnail(String thumbUrl) {
        // Works like loadArtwork but fills thumbnail, which getRemoteViewArtwork returns.
        Glide.with(this).asBitmap().load(thumbUrl).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                thumbnail = resource;
            }
        });
    }
}
