/*
 * Requests and gives up music-stream audio focus, with this object as the focus listener that
 * pauses the AudioPlayer singleton when focus is lost.
 */
package com.lorrabex.scan.utils.MediaPlayUtils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点：播放前申请，其他应用抢占焦点时暂停播放
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager mAudioManager;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // True only for AUDIOFOCUS_REQUEST_GRANTED; any other result reads as false.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking losses and regaining focus are ignored, so playback is never resumed from here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            AudioPlayer.getInstance().pause();
        }
    }
}
