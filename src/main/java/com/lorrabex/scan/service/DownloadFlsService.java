package com.lorrabex.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 下载 FARO 扫描文件(.fls)
 * 随工程列表(MainActivity)启动并绑定，停止时解绑；其工作见 "FARO scanner"。
 */
public class DownloadFlsService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
