/*
 * Keeps at most one connectivity receiver registered on the application context and turns each
 * connectivity broadcast into EventBus events. Both registerReceiver and unregisterReceiver check
 * the static field, so repeated calls change nothing, and unregisterReceiver does something only
 * after a registration.
 */
package com.lorrabex.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.event.StandEvent;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;

/**
 * 监听网络变化：有可用网络时通知上传服务继续上传，无网络或连在相机/FlashAir的wifi上时通知停止
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static NetStateChangeReceiver sReceiver;

    public static void registerReceiver(Context context) {
        if (sReceiver == null) {
            sReceiver = new NetStateChangeReceiver();
            // Registering on the application context ties the receiver's lifetime to the process
            // rather than to the calling component.
            context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregisterReceiver(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast other than a connectivity change is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType type = WifiUtils.getNetworkType(context);
        KLog.e("网络变化:" + type);
        // && binds tighter than ||, so the two Wi-Fi device checks apply only when the type is
        // Wi-Fi. No network, an unknown network, or Wi-Fi matching either check posts
        // StandEvent(11). Any other network posts StandEvent(10) followed by a
        // FactoryAutoUploadEvent carrying 6000.
        if (type == NetworkType.NETWORK_NO || type == NetworkType.NETWORK_UNKNOWN
                || type == NetworkType.NETWORK_WIFI && (WifiUtils.isTheta(context) || WifiUtils.isFlashAir(context))) {
            EventBus.getDefault().post(new StandEvent(11));
        } else {
            EventBus.getDefault().post(new StandEvent(10));
            EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
        }
    }
}
