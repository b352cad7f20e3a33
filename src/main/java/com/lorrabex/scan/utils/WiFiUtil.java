/*
 * Answers network and hotspot questions. A lazily created singleton holds the system WifiManager
 * and asks it, by reflection, whether the phone's hotspot is on. The static methods check for a
 * connected network and list the devices on the hotspot. That list comes first from the client
 * table file named in resources and, only if that file can't be read, from the output of ip neigh.
 * Each device becomes a DeviceInfo with ip and mac, except entries whose MAC is all zeros.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 网络、热点工具（相机以热点客户端的方式连到手机）
 */
public class WiFiUtil {
    private static WiFiUtil sInstance;
    private final WifiManager mWifiManager;

    private WiFiUtil(Context context) {
        // Using the application context keeps the singleton from holding on to the Activity that
        // first asked.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so two threads can't both create the instance; only the first caller's context
     * is ever used.
     */
    public static synchronized WiFiUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WiFiUtil(context);
        }
        return sInstance;
    }

    /**
     * 手机热点是否已打开（WifiManager 的隐藏方法 isWifiApEnabled）
     */
    public boolean isWifiApEnabled() {
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            // Any failure, including the method being absent or blocked, is logged and reported as
            // false.
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            KLog.e(e);
            return false;
        }
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 连到本机热点的设备(ip、mac)。先读客户端表（设置 hotspot_client_table，手机上为 /proc/net/arp），
     * 读不到(新系统不允许)再用 ip neigh。
     */
    public static ArrayList<DeviceInfo> getHotspotInfoList() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        String table = MyAppclication.getInstance().getString(R.string.hotspot_client_table);
        try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
            // IP address  HW type  Flags  HW address  Mask  Device；首行是表头，Flags 0x2 为已连通
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // Rows with fewer than four fields, or flags other than 0x2, are skipped;
                // fields[0] is the IP and fields[3] the MAC.
                if (fields.length >= 4 && "0x2".equals(fields[2])) {
                    addDevice(list, fields[0], fields[3]);
                }
            }
            // Returning here means a readable table never falls back to ip neigh, even when it
            // listed no device.
            return list;
        } catch (IOException e) {
            KLog.e("read arp fail, use ip neigh:" + e.getMessage());
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ip", "neigh", "show"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // 192.168.43.5 dev wlan0 lladdr aa:bb:cc:dd:ee:ff REACHABLE
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    // The bound keeps i + 1 inside the array and leaves a token after the MAC; in
                    // the sample line, six tokens give i from 1 to 3, with lladdr at 3 and the MAC
                    // at 4.
                    for (int i = 1; i < fields.length - 2; i++) {
                        if ("lladdr".equals(fields[i]) && !"FAILED".equals(fields[fields.length - 1])) {
                            addDevice(list, fields[0], fields[i + 1]);
                        }
                    }
                }
            }
            // The output is read to its end before waiting, so the process can't stall on a full
            // output pipe.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            KLog.e(e);
        }
        return list;
    }

    private static void addDevice(ArrayList<DeviceInfo> list, String ip, String mac) {
        if ("00:00:00:00:00:00".equals(mac)) {
            return;
        }
        DeviceInfo info = new DeviceInfo();
        info.ip = ip;
        info.mac = mac;
        list.add(info);
    }
}
