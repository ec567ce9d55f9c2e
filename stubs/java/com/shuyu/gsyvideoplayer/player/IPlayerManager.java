/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * a play engine choice; it makes the engine for one play.
 */
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The real interface declares more methods and another initVideoPlayer.
 */
public interface IPlayerManager {

    IMediaPlayer initVideoPlayer(Context context);
}
