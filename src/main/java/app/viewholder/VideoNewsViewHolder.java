/*
 * News row holder with an embedded video player whose play URL is resolved lazily. The constructor
 * sets ExoPlayer as the static playback engine and cache manager, then configures the player's UI
 * and fullscreen button. loadVideo uses a URL already on the item, else a cached result from
 * AppContext, else an HTTP fetch for a VideoSource. currentItem lets late responses for a recycled
 * holder be dropped.
 */
package app.viewholder;

import android.app.Activity;
import android.view.View;

import cn.qjm.fym.R;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.compotent.gsyvideoplayer.CustomCoverVideoPlayer;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import http.HttpRequest;
import callback.ResponseCallback;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import vod.VideoItem;
import vod.VideoSource;
import app.model.ContentModel;
import callback.DataCallback;
import entity.ApiResult;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class VideoNewsViewHolder extends NewsItemViewHolder{
    @ViewInject(R.id.main_news_listitem_video)
    public CustomCoverVideoPlayer videoPlayer;
    /**
     * headerRequest holds the HTTP fetch and videoRequest the cache lookup; each is replaced by
     * the next loadVideo call.
     */
    private Callback.Cancelable headerRequest,videoRequest;
    private OrientationUtils orientationUtils;
    /**
     * Item most recently given to loadVideo, compared by identity when a fetch completes.
     */
    private VideoItem currentItem;
    public VideoNewsViewHolder(View view) {
        super(view);
        initPlayer(view);
    }

    /**
     * Runs after injection, so videoPlayer is already set; the two factory calls are static and
     * apply to every player.
     */
    private void initPlayer(View itemView){
        // 设置播放引擎为ExoPlayer2
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // 设置缓存管理器为ExoPlayer缓存
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        videoPlayer.setNeedShowWifiTip(false);
        //返回按钮不可见
        videoPlayer.getBackButton().setVisibility(View.GONE);
        //不显示标题
        videoPlayer.setNormalShowTitle(false);
        //全屏时显示标题
        videoPlayer.setFullScreenShowTitle(true);
        videoPlayer.setThumbPlay(true);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                if (orientationUtils != null) {
                    // Releasing the previous instance keeps repeated fullscreen taps from leaving
                    // several orientation listeners registered.
                    orientationUtils.releaseListener();
                }
                // The cast throws ClassCastException unless the item view's context is an
                // Activity.
                orientationUtils = new OrientationUtils((Activity) itemView.getContext(), videoPlayer);
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
                videoPlayer.startWindowFullscreen(itemView.getContext(), true, true);
            }
        });
    }

    public Callback.Cancelable getHeaderRequest() {
        return headerRequest;
    }

    public Callback.Cancelable getVideoRequest() {
        return videoRequest;
    }

    public void loadVideo(String cacheKey,final int position, final VideoItem item){
        currentItem = item;
        // A non-blank URL already on the item, such as one stored by an earlier fetch, is used
        // with no request.
        if(item.getPlayInfo() != null && !CommonTextUtils.isBlank(item.getPlayInfo().getUrl())){
            videoPlayer.setUpLazy(item.getPlayInfo().getUrl(), false, null, AppContext.getInstance().getRequestHeaders(), item.getText());
        }else{
            // Otherwise cacheKey is looked up through AppContext, and the same key is passed to
            // HttpRequest below.
            videoRequest = AppContext.getInstance().loadCacheOrFetch(cacheKey, new DataCallback<ApiResult>(){

                @Override
                public void onResult(ApiResult apiResult) {
                    // A null result or one without a play URL triggers the network fetch;
                    // otherwise the cached URL is used.
                    if(apiResult == null || apiResult.getPlayUrl() == null){
                        headerRequest = new HttpRequest(cacheKey).execute(new ResponseCallback<VideoSource>() {
                            // The result is applied only if currentItem is still this item and the
                            // returned video id matches the item's vod id. Then the URL is set,
                            // cached under cacheKey and kept on the item.
                            @Override
                            public void onSuccess(boolean b, VideoSource obj) {
                                //异步获取到了地址，检查当前项，因为可能ViewHolder已经被回收
                                if(item == currentItem && item.getVodId().equals(obj.getVideoId())){
                                    videoPlayer.setUpLazy(obj.getUrl(), false, null, AppContext.getInstance().getRequestHeaders(), item.getText());
                                    AppContext.getInstance().cacheValue(cacheKey,obj.getUrl());
                                    //替换缓存地址
                                    item.setPlayInfo(obj);
                                }else{
                                    LogUtil.e("已经获取到的视频地址已经无效，无法与ui对应:position:"+position +","+ item.getVodId() +","+ videoPlayer.getPlayTag() + "," + obj.getVideoId());
                                }
                            }

                            // On failure the player is released and reset, and the item becomes a
                            // big-picture type so the refreshed row shows an image instead.
                            @Override
                            public void onError(String msg) {
                                //视频播放地址获取失败
                                LogUtil.e("获取视频播放地址失败:" + msg);
                                videoPlayer.release();
                                videoPlayer.resetState();
                                //将Item修改为大图
                                item.setItemConfig(ContentModel.ItemType.TYPE_BIG_PICTURE);
                                // getBindingAdapter returns null once the holder is no longer
                                // bound, so the refresh is skipped.
                                if(getBindingAdapter() != null)
                                    getBindingAdapter().notifyItemChanged(position);
                            }
                        });
                    }else{
                        videoPlayer.setUpLazy(apiResult.getPlayUrl(), false, null, AppContext.getInstance().getRequestHeaders(), item.getText());
                    }
                }
            });
        }
    }
}
