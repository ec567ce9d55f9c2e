/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * a cache manager choice (see CacheFactory).
 */
package com.shuyu.gsyvideoplayer.cache;

/**
 * Empty here; the real interface declares cache methods.
 */
public interface ICacheManager {
}
