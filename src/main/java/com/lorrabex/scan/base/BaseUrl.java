package com.lorrabex.scan.base;

import android.content.Context;

import com.lorrabex.scan.R;

/**
 * 服务器地址
 */
public class BaseUrl {
    /**
     * 1: 使用编译时写定的 URL；其他值: 由 changeNet 从设置 base_url 读取
     */
    public static int APP_STATUS = 0;
    public static String URL;
    /** FARO 扫描仪的地址, 由 changeNet 从设置 faro_wifi_ip 读取 */
    public static String wifiIp;

    public static void changeNet(Context context) {
        URL = context.getString(R.string.base_url);
        wifiIp = context.getString(R.string.faro_wifi_ip);
    }
}
