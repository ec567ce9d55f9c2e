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
import cn.melrenia.qjm.entity.media.playlist.MediaItem;
import cn.melrenia.qjm.util.ImageLoader;
import cn.melrenia.qjm.util.StorageUtil;
import cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.media.base.MediaPlayerManager;
import cn.melrenia.qjm.ui.media.player.MediaPlayerWrapper;

import com.bumptech.glide.c_2;
import com.bumptech.glide.q.j.h;
import com.devbrackets.android.playlistcore.service.BasePlaylistService;

import org.xutils.common.util.LogUtil;

/**
 * This is a background playlist service that drives the shared MediaPlayerManager and builds its
 * notification with artwork and a thumbnail loaded through Glide.
 */
public class PlayService extends BasePlaylistService<MediaItem, MediaPlayerManager>
        implements com.devbrackets.android.playlistcore.c.a_2.a_3 {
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
    protected static ImageLoader urlResolver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("播放服务正在创建");
        if(urlResolver == null)
            urlResolver = new ImageLoader();
    }

    @Override
    protected void A() {
        z();
        // This flag is cleared after z() runs.
        l=false;
    }

    /**
     * 服务被回收
     */
    @Override
    public void onDestroy() {
        LogUtil.e("服务被销毁了");
        // The recycled bitmaps are nulled so the getters below return null instead of recycled
        // bitmaps. Any exception from recycling is ignored so that super.onDestroy still runs.
        try{
            if(thumbnail!=null){
                thumbnail.recycle();
                thumbnail = null;
            }
            if(artwork!=null){
                artwork.recycle();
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
    protected MediaPlayerManager j() {
        return AppContext.getInstance().getMediaPlayerManager();
    }

    @NonNull
    @Override
    protected com.devbrackets.android.playlistcore.a.a_2 i() {
        // A fresh MediaPlayer is wrapped on every call.
        return new MediaPlayerWrapper(new MediaPlayer());
    }

    @Nullable
    @Override
    protected Bitmap n0() {
        return this.defaultIcon;
    }

    @Nullable
    @Override
    protected Bitmap m0() {
        return null;
    }

    @Override
    protected void v0(MediaItem item) {
        if(item != null) {
            String path = item.getThumbPath();
            // The thumbnail loads asynchronously, so s0 returns the previous thumbnail or null
            // until the Glide callback fires.
            loadThumbnail(urlResolver.resolve(path,StorageUtil.getImageCachePath(),0));
        }
    }

    @Override
    protected void u0(int position, MediaItem itemAtPosition) {
        if(itemAtPosition != null){
            loadArtwork(itemAtPosition.getCoverImage());
        }
    }

    @Override
    protected int q0() {
        return R.mipmap.icon;
    }

    @Override
    protected int t0() {
        return R.mipmap.icon;
    }

    @Override
    protected float f() {
        return 0.1f;
    }

    @Override
    protected int r0() {
        return 468;
    }

    @NonNull
    @Override
    protected PendingIntent p0() {
        Intent contentIntent = new Intent(this, AudioStationPlay_JcPlayerActivity.class);
        // These flags reuse an existing player task and bring the top activity forward instead of
        // stacking a copy.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 以当前时间作为action
        contentIntent.setAction(Long.toString(System.currentTimeMillis()));
        //点击通知时打开的界面所需的参数
        contentIntent.putExtra("cid", (int)h.getCid());
        contentIntent.putExtra("pid", h.getParentId());
        // An isvideo value of 0 makes the target screen treat the item as audio, which matches the
        // isvideo check in BaseMediaPlayActivity.onCreate.
        contentIntent.putExtra("isvideo", 0);
        contentIntent.putExtra("liveurl", h.getPlayUrl());
        contentIntent.putExtra("channelname", h.getChannelName());
        contentIntent.putExtra("programname", h.getTitle());
        return PendingIntent.getActivity(this, 246, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    @Override
    protected Bitmap s0() {
        return this.thumbnail;
    }

    @Nullable
    @Override
    protected Bitmap o0() {
        return this.artwork;
    }

    @Override
    protected Bitmap l0() {
        // The default icon is decoded lazily on first use. onDestroy recycles it later.
        if(defaultIcon == null)
            this.defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        return this.defaultIcon;
    }

    public void loadArtwork(String albumArtUrl) {
        // The result replaces the artwork field on each callback. The old bitmap is not recycled
        // here.
        c_2.u(this).k().w0(albumArtUrl).p0(new h<Bitmap>() {

            @Override
            public void b(@NonNull Bitmap resource, @Nullable com.bumptech.glide.q.k.b_2<? super Bitmap> transition) {
                artwork = resource;
            }
        });
    }

    public void loadThumbnail(String thumbUrl) {
        c_2.u(this).k().w0(thumbUrl).p0(new h<Bitmap>() {

            @Override
            public void b(@NonNull Bitmap resource, @Nullable com.bumptech.glide.q.k.b_2<? super Bitmap> transition) {
                thumbnail = resource;
            }
        });
    }
}
