/*
 * Lazily creates one HttpProxyCacheServer on the application context and returns that same
 * instance on every later call.
 */
package com.lorrabex.scan.utils.MediaPlayUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lorrabex.scan.MyAppclication;

/**
 * 音频边下边播的本地缓存代理，全局一个
 */
public class HttpProxyCacheUtil {
    private static HttpProxyCacheServer sAudioProxy;

    /**
     * synchronized makes concurrent first calls create only one server.
     */
    public static synchronized HttpProxyCacheServer getAudioProxy() {
        if (sAudioProxy == null) {
            sAudioProxy = new HttpProxyCacheServer(MyAppclication.getInstance().getApplicationContext());
        }
        return sAudioProxy;
    }
}
