/*
 * Discovers DNS-SD services of the SERVICE_TYPE type through NsdManager, resolves each one it
 * finds, and posts every outcome to the listener on the main looper. discoverServices stops any
 * earlier discovery first, so one helper has at most one DiscoveryListener registered;
 * stopDiscovery unregisters it. Each found service gets its own ResolveListener. A resolve failure
 * reports that service's info, while a failure to start discovery reports null.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * 在局域网中找 theta 相机（客户端模式的相机以 OSC 服务 _osc._tcp 广播自己），解析出地址后
 * 在主线程交给 NsdFoundListener
 */
public class NsdHelper {
    private static final String SERVICE_TYPE = "_osc._tcp.";

    public interface NsdFoundListener {
        void foundServiceInfo(NsdServiceInfo serviceInfo);

        void foundServiceInfoError(NsdServiceInfo serviceInfo);
    }

    private final Context mContext;
    private final NsdFoundListener mListener;
    /**
     * Moves every listener call onto the main thread, whatever thread NsdManager calls back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private NsdManager.DiscoveryListener mDiscoveryListener;

    public NsdHelper(Context context, NsdFoundListener listener) {
        // Keeps the application context so the helper holds no activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /**
     * Looked up on each use rather than cached.
     */
    private NsdManager nsdManager() {
        return (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
    }

    public void discoverServices() {
        // A new listener object is built on each call because NsdManager refuses a listener that
        // is already registered.
        stopDiscovery();
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // A fresh ResolveListener per service is needed, since NsdManager rejects one
                // listener used for two resolves at once.
                nsdManager().resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                        // Passes the unresolved info so the listener can tell which service
                        // failed.
                        mMainHandler.post(() -> mListener.foundServiceInfoError(info));
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo info) {
                        mMainHandler.post(() -> mListener.foundServiceInfo(info));
                    }
                });
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Cleared so a later stopDiscovery does not try to unregister a listener that
                // never started.
                mDiscoveryListener = null;
                mMainHandler.post(() -> mListener.foundServiceInfoError(null));
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        };
        nsdManager().discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public void stopDiscovery() {
        if (mDiscoveryListener != null) {
            nsdManager().stopServiceDiscovery(mDiscoveryListener);
            mDiscoveryListener = null;
        }
    }
}
