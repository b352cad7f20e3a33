package com.lorrabex.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上传站点
 * 随工程列表(MainActivity)启动和停止；其工作见 "Scan sites"。
 */
public class StandPostService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
