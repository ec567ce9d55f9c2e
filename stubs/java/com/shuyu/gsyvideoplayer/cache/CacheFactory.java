/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * keeps the cache manager the app chooses. No cache layer runs here (see
 * tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager), so the players read their source directly.
 */
package com.shuyu.gsyvideoplayer.cache;

/**
 * Nothing reads this here; the real CacheFactory supplies the cache layer the players use.
 */
public class CacheFactory {
    private static Class<? extends ICacheManager> cacheManager;

    private CacheFactory() {
    }

    public static synchronized void setCacheManager(Class<? extends ICacheManager> manager) {
        cacheManager = manager;
    }
}
