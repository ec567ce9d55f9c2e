/*
 * Stand-in for PlaylistCore 1.x (com.devbrackets.android:playlistcore; not served here):
 * asks Android's AudioManager for audio focus and tells the callback when it is gained or lost.
 */
package com.devbrackets.android.playlistcore.helper;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener = this::onFocusChange;
    private AudioFocusCallback callback;
    private boolean hasFocus;

    public interface AudioFocusCallback {
        /**
         * Focus came (back); true when handled.
         */
        boolean onAudioFocusGained();

        /**
         * Focus went; canDuckAudio when playing on at a low volume is allowed. True when handled.
         */
        boolean onAudioFocusLost(boolean canDuckAudio);
    }

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setAudioFocusCallback(AudioFocusCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public boolean requestFocus() {
        if (hasFocus) {
            return true;
        }
        if (audioManager == null) {
            return false;
        }
        hasFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    @SuppressWarnings("deprecation")
    public boolean abandonFocus() {
        if (!hasFocus) {
            return true;
        }
        if (audioManager == null) {
            return false;
        }
        hasFocus = audioManager.abandonAudioFocus(focusListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return !hasFocus;
    }

    private void onFocusChange(int change) {
        switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                if (callback != null) {
                    callback.onAudioFocusGained();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (callback != null) {
                    callback.onAudioFocusLost(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                if (callback != null) {
                    callback.onAudioFocusLost(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (callback != null) {
                    callback.onAudioFocusLost(false);
                }
                break;
            default:
                break;
        }
    }
}
