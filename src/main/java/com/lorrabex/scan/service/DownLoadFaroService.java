package com.lorrabex.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 从 FARO 扫描仪下载扫描文件
 * 随工程列表(MainActivity)启动和停止；其工作见 "FARO scanner"。
 */
public class DownLoadFaroService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
