package com.lorrabex.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 自动上传站点的全景图
 * 随工程列表(MainActivity)启动和停止；其工作见 "Scan sites"。
 */
public class AutoUpPictureService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
