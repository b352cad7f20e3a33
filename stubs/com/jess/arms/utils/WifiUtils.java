/**
 * Stand-in for WifiUtils of the project's MVPArms copy (com.jess.arms.utils), which no registry
 * serves: the active network's kind, whether Wi-Fi is on, and whether the joined Wi-Fi is the
 * hotspot of a RICOH THETA camera (SSID "THETA...") or of a Toshiba FlashAir card (SSID containing
 * "flashair"), either of them the "special" Wi-Fi, and turning Wi-Fi on or off.
 */
package com.jess.arms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class WifiUtils {

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** Wi-Fi 是否打开 */
    public static boolean isWiFiOpen(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static boolean isTheta(Context context) {
        return getSsid(context).toUpperCase(Locale.US).startsWith("THETA");
    }

    public static boolean isFlashAir(Context context) {
        return getSsid(context).toLowerCase(Locale.US).contains("flashair");
    }

    /** 连在相机或 FlashAir 的 Wi-Fi 上 (这些 Wi-Fi 不通外网) */
    public static boolean isSpecialWifi(Context context) {
        return isTheta(context) || isFlashAir(context);
    }

    @SuppressWarnings("deprecation")
    public static void toggleWiFi(Context context, boolean enabled) {
        ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    /** 当前连接的 Wi-Fi 名称 (无引号), 未连接时为 "" */
    @SuppressWarnings("deprecation")
    private static String getSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }
}
