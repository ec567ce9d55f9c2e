package media.player;

import android.content.Context;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hooks a player up to a caching layer for one source. cachePreview and hadCached report cache
 * state, and release ends its use.
 */
public interface VideoCacheHandler {

    /**
     * 缓存回调
     */
    interface CacheAvailableListener {
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
    }


    /**
     * 播放逻辑实现
     *
     * @param context             上下文
     * @param player              播放器
     * @param source              源数据
     * @param headers             请求头
     * @param headProxyDataSource 需要缓存的本地文件
     */
    void doCacheLogic(Context context, IMediaPlayer player,
                      String source, Map<String, String> headers, File headProxyDataSource);

    /**
     * 退出清除缓存
     */
    void clearCache(Context context, File cachePath, String url);

    /**
     * 是否使用预览播放
     */
    boolean cachePreview(Context context, File cacheDir, String url);

    /**
     * 是否有已经完整缓存
     */
    boolean hadCached();

    void setCacheAvailableListener(CacheAvailableListener listener);

    void release();

}
