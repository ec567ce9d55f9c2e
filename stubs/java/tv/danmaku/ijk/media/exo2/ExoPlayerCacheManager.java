/*
 * Stand-in for the GSYVideoPlayer exo2 module (tv.danmaku.ijk.media.exo2; not served here):
 * the cache manager the app chooses through CacheFactory.setCacheManager. No cache layer runs
 * here: the players read their source directly (the app asks for no caching: it sets up each
 * video with cacheWithPlay false).
 */
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class ExoPlayerCacheManager implements ICacheManager {
}
