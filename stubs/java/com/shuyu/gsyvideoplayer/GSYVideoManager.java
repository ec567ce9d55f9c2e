/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * keeps the one video view that plays now (a new one releases the old) and the one shown full
 * screen, and pauses, resumes or releases it for the screens that host the players.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static GSYBaseVideoPlayer current;
    private static GSYBaseVideoPlayer fullscreen;

    private GSYVideoManager() {
    }

    /**
     * Called by a view that starts playing: the view that played before is released.
     */
    public static void setCurrent(GSYBaseVideoPlayer player) {
        GSYBaseVideoPlayer old;
        synchronized (GSYVideoManager.class) {
            old = current;
            current = player;
        }
        if (old != null && old != player) {
            old.release();
        }
    }

    /**
     * Called by a view that releases its engine.
     */
    public static synchronized void clearCurrent(GSYBaseVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    public static synchronized void setFullscreen(GSYBaseVideoPlayer player) {
        fullscreen = player;
    }

    public static synchronized void clearFullscreen(GSYBaseVideoPlayer player) {
        if (fullscreen == player) {
            fullscreen = null;
        }
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer player;
        synchronized (GSYVideoManager.class) {
            player = current;
            current = null;
        }
        if (player != null) {
            player.release();
        }
    }

    public static void onPause() {
        GSYBaseVideoPlayer player = getCurrent();
        if (player != null) {
            player.onVideoPause();
        }
    }

    public static void onResume() {
        GSYBaseVideoPlayer player = getCurrent();
        if (player != null) {
            player.onVideoResume(true);
        }
    }

    /**
     * True when a video view is shown full screen in this activity.
     */
    public static boolean isFullState(Activity activity) {
        GSYBaseVideoPlayer player;
        synchronized (GSYVideoManager.class) {
            player = fullscreen;
        }
        return player != null && activity != null && player.getFullscreenActivity() == activity;
    }

    /**
     * Takes the full-screen video view back to its place; true when there was one.
     */
    public static boolean backFromWindowFull(Context context) {
        // The context is ignored, so any full-screen view counts. GSYVideoPlayer looks only in
        // that context's activity.
        GSYBaseVideoPlayer player;
        synchronized (GSYVideoManager.class) {
            player = fullscreen;
        }
        return player != null && player.exitWindowFullscreen();
    }

    private static synchronized GSYBaseVideoPlayer getCurrent() {
        return current;
    }
}
