/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * the play engine every video view uses (set by the app; Exo2PlayerManager until then).
 */
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class PlayerFactory {
    /**
     * Defaults to Exo2PlayerManager; real GSYVideoPlayer defaults to IjkPlayerManager.
     */
    private static Class<? extends IPlayerManager> playManager = Exo2PlayerManager.class;

    private PlayerFactory() {
    }

    public static synchronized void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager == null ? Exo2PlayerManager.class : manager;
    }

    /**
     * A new instance of the chosen engine.
     */
    public static synchronized IPlayerManager getPlayManager() {
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + playManager.getName(), e);
        }
    }
}
