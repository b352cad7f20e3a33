/*
 * Extends MediaPlayer to track its own state by updating mState after each super call returns;
 * getState exposes that state. A super call that throws leaves mState unchanged. Completion is
 * routed through this class, so COMPLETED is recorded before the caller's listener runs.
 */
package com.lorrabex.scan.utils.MediaPlayUtils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 记录自身状态的 MediaPlayer（系统 MediaPlayer 不提供状态查询）
 */
public class ManagedMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    public enum Status {
        IDLE, INITIALIZED, STARTED, PAUSED, STOPPED, COMPLETED
    }

    /**
     * Only the overridden methods change it; prepare() is not overridden, so a prepared player
     * still reads INITIALIZED.
     */
    private Status mState;
    private OnCompletionListener mOnCompletionListener;

    public ManagedMediaPlayer() {
        super();
        mState = Status.IDLE;
        // Registering with super here makes this object the real completion listener; the override
        // below only stores the caller's listener.
        super.setOnCompletionListener(this);
    }

    @Override
    public void reset() {
        super.reset();
        mState = Status.IDLE;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Only this String overload sets INITIALIZED; other setDataSource overloads leave the
        // state unchanged.
        super.setDataSource(path);
        mState = Status.INITIALIZED;
    }

    @Override
    public void start() {
        super.start();
        mState = Status.STARTED;
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        mState = Status.PAUSED;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        mState = Status.STOPPED;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // super is not touched, so swapping or nulling the listener never disables COMPLETED
        // tracking.
        mOnCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = Status.COMPLETED;
        if (mOnCompletionListener != null) {
            // Passes the same player the platform reported, after the state has been updated.
            mOnCompletionListener.onCompletion(mp);
        }
    }

    public Status getState() {
        return mState;
    }
}
