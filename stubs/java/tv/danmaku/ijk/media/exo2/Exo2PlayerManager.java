/*
 * Stand-in for the GSYVideoPlayer exo2 module (tv.danmaku.ijk.media.exo2; not served here):
 * the play engine the app chooses through PlayerFactory.setPlayManager. Here it hands each play to
 * Android's MediaPlayer (tv.danmaku.ijk.media.player.AndroidMediaPlayer), which plays the same
 * http(s) and file sources.
 */
package tv.danmaku.ijk.media.exo2;

import android.content.Context;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Exo2PlayerManager implements IPlayerManager {

    @Override
    public IMediaPlayer initVideoPlayer(Context context) {
        return new AndroidMediaPlayer();
    }
}
