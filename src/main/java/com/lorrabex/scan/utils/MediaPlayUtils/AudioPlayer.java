/*
 * Plays one remote audio stream at a time through a single shared ManagedMediaPlayer, sending each
 * URL through an HTTP caching proxy before preparing it asynchronously. Control flows play →
 * prepareAsync → onPrepared → start, where audio focus is requested and a Wi-Fi lock taken; pause,
 * stop and release give both back. Completion replays the same URL, so a track loops until it is
 * stopped or released. The transport controls check the player's Status first, and getStatus
 * reports STOPPED while no player exists, so calls made before the first play or after release do
 * nothing.
 */
package com.lorrabex.scan.utils.MediaPlayUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.lorrabex.scan.MyAppclication;
import com.danikula.videocache.HttpProxyCacheServer;
import com.socks.library.KLog;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    /**
     * Created lazily by init and set to null by release; a non-null value means the Wi-Fi lock,
     * focus manager and proxy were set up with it.
     */
    private ManagedMediaPlayer mMediaPlayer;


    private AudioFocusManager audioFocusManager;

    private WifiManager.WifiLock wifiLock;

    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, on the first
     * getInstance call, which gives lazy, thread-safe creation without locking.
     */
    private static class SingletonHolder {
        private static AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer getInstance() {
        return AudioPlayer.SingletonHolder.instance;
    }

    private HttpProxyCacheServer proxy;

    /**
     * URL last accepted by play, replayed by onCompletion and cleared by release.
     */
    private String nowPlaying;


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting the same URL makes playback loop; after release this is null, so a completion
        // arriving then does nothing.
        if (nowPlaying != null) {
            play(nowPlaying);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KLog.e("MediaPlayer onError what " + what + " extra " + extra);
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion; release has already cleared nowPlaying, which keeps that call from
        // replaying the failed URL.
        release();
        return false;
    }


    public void init() {

        mMediaPlayer = new ManagedMediaPlayer();
        mMediaPlayer.setWakeMode(MyAppclication.getInstance().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);

        //添加wifi锁
        wifiLock = ((WifiManager) MyAppclication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "audioPlayerWifiLock");
        // Not reference counted, so one release drops the lock however many times start acquired
        // it, e.g. when a looping track restarts through start with no pause in between.
        wifiLock.setReferenceCounted(false);

        audioFocusManager = new AudioFocusManager(MyAppclication.getInstance().getApplicationContext());

        proxy = HttpProxyCacheUtil.getAudioProxy();

    }


    public void play(String url) {
        if (url == null) {
            KLog.e("没有可用资源");
            return;
        }
        // Also rebuilds the player and its helpers after release.
        if (mMediaPlayer == null) {
            init();
        }
        // While the status is INITIALIZED the request is refused and only logged, so the pending
        // source is not reset.
        if (getStatus() == ManagedMediaPlayer.Status.INITIALIZED) {
            KLog.e("正在准备上一个资源，请稍候");
            return;
        }

        nowPlaying = url;

        // reset puts the player back in its idle state, which setDataSource requires whatever
        // state it was in before.
        mMediaPlayer.reset();

        // The proxy serves the stream from a local URL and caches it, so later plays of the same
        // URL can be read from the cache.
        String proxyUrl = proxy.getProxyUrl(url);
        try {
            mMediaPlayer.setDataSource(proxyUrl);
            // Preparation runs in the background; playback begins in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            KLog.e("该资源无法播放");
        }
    }

    /**
     * Playback starts even when audio focus is refused; the refusal is only logged.
     */
    private void start() {

        //获取焦点
        if (!audioFocusManager.requestAudioFocus()) {
            KLog.e("获取音频焦点失败");
        }

        mMediaPlayer.start();

        //播放时持有wifi锁
        wifiLock.acquire();

    }

    /**
     * Acts only in STARTED, and gives back the Wi-Fi lock and audio focus while paused.
     */
    public void pause() {
        if (getStatus() == ManagedMediaPlayer.Status.STARTED) {
            mMediaPlayer.pause();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (audioFocusManager != null) {
                audioFocusManager.abandonAudioFocus();
            }
        }
    }


    /**
     * Resumes only from PAUSED, going through start so audio focus and the Wi-Fi lock are taken
     * again.
     */
    public void resume() {
        if (getStatus() == ManagedMediaPlayer.Status.PAUSED) {
            start();
        }
    }


    /**
     * After stop the player cannot start again until it is prepared; the next play call resets and
     * prepares it.
     */
    public void stop() {

        if (getStatus() == ManagedMediaPlayer.Status.STARTED ||
                getStatus() == ManagedMediaPlayer.Status.PAUSED ||
                getStatus() == ManagedMediaPlayer.Status.COMPLETED) {
            mMediaPlayer.stop();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (audioFocusManager != null) {
                audioFocusManager.abandonAudioFocus();
            }
        }
    }

    /**
     * Frees the native player and drops every helper; the next play call runs init again.
     */
    public void release() {
        if (mMediaPlayer == null) {
            return;
        }
        KLog.d("release");
        mMediaPlayer.release();
        mMediaPlayer = null;
        nowPlaying = null;

        if (audioFocusManager != null) {
            audioFocusManager.abandonAudioFocus();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
        audioFocusManager = null;
        proxy = null;
    }


    /**
     * Position in milliseconds, as MediaPlayer.seekTo takes it; ignored outside STARTED, PAUSED
     * and COMPLETED.
     */
    public void seekTo(int i) {
        if (getStatus() == ManagedMediaPlayer.Status.STARTED ||
                getStatus() == ManagedMediaPlayer.Status.PAUSED ||
                getStatus() == ManagedMediaPlayer.Status.COMPLETED) {
            mMediaPlayer.seekTo(i);
        }
    }


    /**
     * Returns 0 unless started or paused, including before the first play and after release.
     */
    public int getCurrentPosition() {
        if (getStatus() == ManagedMediaPlayer.Status.STARTED ||
                getStatus() == ManagedMediaPlayer.Status.PAUSED) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }


    public int getDuration() {
        if (getStatus() == ManagedMediaPlayer.Status.STARTED ||
                getStatus() == ManagedMediaPlayer.Status.PAUSED) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * STOPPED here also stands for "no player", which turns every status-checked control into a
     * no-op until play creates one.
     */
    public ManagedMediaPlayer.Status getStatus() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getState();
        } else {
            return ManagedMediaPlayer.Status.STOPPED;
        }
    }

    MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public String getNowPlaying() {
        return nowPlaying;
    }
}
