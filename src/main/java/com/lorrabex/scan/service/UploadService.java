/*
 * Uploads project images to OSS one at a time, starting each next upload from the previous one's
 * success instead of looping on the worker thread. A message on workingHandler checks the network,
 * then uploadNextImage picks the first usable row and starts an asynchronous put. isUploading
 * blocks a second chain while a put is running. On success the row and project are saved and
 * another message is queued. On failure the chain stops until the next StandEvent(10) or
 * AutoUpPicEvent(10).
 */
package com.lorrabex.scan.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.jalnevo.bean.ImageRow;
import com.jess.arms.base.BaseService;
import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.event.UploadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.oss.OssService;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

/**
 * 此服务把还没有上传到OSS的项目图片逐张上传到 panoramaOriginOssUrl + saveFileName，
 * 通过 UploadThetaEvent 通知界面：1000 开始上传，1002 上传进度，1001 上传结束(成功或失败，界面从数据库重新读取该图)。
 * 上传成功后标记 isOssUpdate，并让 FactoryAutoUploadService 更新项目的 profile。
 * StandEvent(10)/AutoUpPicEvent(10) 开始上传，StandEvent(11) 停止上传。
 */
public class UploadService extends BaseService {
    private Handler workingHandler;
    private HandlerThread handlerThread;
    private ThetaDao thetaDao;
    private FactoryProjectDb factoryProjectDb;
    /**
     * The most recently started task, kept so stopUpload can cancel it.
     */
    private OSSAsyncTask ossAsyncTask;
    /**
     * Set when a put starts and cleared only in onSuccess or onFailure; startUpload reads it.
     */
    private boolean isUploading = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts nothing itself; passes begin only from StandEvent(10) or AutoUpPicEvent(10).
        return START_STICKY;
    }

    @Override
    public void init() {
        handlerThread = new HandlerThread("图片上传");
        handlerThread.start();
        workingHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                NetworkType networkType = WifiUtils.getNetworkType(UploadService.this);
                if (networkType == NetworkType.NETWORK_NO || networkType == NetworkType.NETWORK_UNKNOWN) {
                    KLog.e(TAG, "无网络，不上传");
                    return;
                }
                // A pass rejected by either check queues nothing, so uploading resumes only on
                // another trigger.
                if (WifiUtils.isTheta(UploadService.this) || WifiUtils.isFlashAir(UploadService.this)) {
                    KLog.e(TAG, "相机/FlashAir网络下不上传");
                    return;
                }
                uploadNextImage();
            }
        };
        thetaDao = new ThetaDao();
        factoryProjectDb = new FactoryProjectDb();
    }

    private void uploadNextImage() {
        List<ImageRow> rows = thetaDao.findNoUploadThetas();
        for (ImageRow row : rows) {
            // 扫描端站点的照片(没有 projectUid)由 AutoUploadService 上传
            if (row.getProjectUid() == null || row.getFilePath() == null || !new File(row.getFilePath()).exists()) {
                continue;
            }
            FactoryProject project = factoryProjectDb.findProjectByUid(row.getProjectUid());
            // Without an OSS prefix no object key can be formed, so the row waits.
            if (project == null || project.getPanoramaOriginOssUrl() == null) {
                continue;
            }
            upload(row, project);
            // Only one upload is started per message; the next one is started from onSuccess.
            return;
        }
        KLog.e(TAG, "本地图片已全部上传");
    }

    private void upload(final ImageRow row, final FactoryProject project) {
        isUploading = true;
        // The prefix must carry its own separator: prefix "p/abc/" with save name "1.jpg" gives
        // "p/abc/1.jpg".
        String objectKey = project.getPanoramaOriginOssUrl() + row.getSaveFileName();
        KLog.e(TAG, "开始上传图片:" + objectKey);
        ossAsyncTask = OssService.getInstance().asyncPutImageByFile(objectKey, row.getFilePath(), new OSSUploadCallback() {
            @Override
            public void onStart() {
                // Progress is reset to 0 so the UI starts the bar from empty.
                row.setUploadProgress(0);
                EventBus.getDefault().post(new UploadThetaEvent(1000, row));
            }

            @Override
            public void onSuccess() {
                row.setUploadProgress(100);
                row.setIsOssUpdate(true);
                // The row is saved before 1001 is posted, because the UI rereads it from the
                // database on that event.
                thetaDao.updateTheta(row);
                // profile 只列出已在OSS上的图片，所以要重新上传 profile
                project.setIsProfileNeedUpdate(true);
                factoryProjectDb.saveProject(project);
                isUploading = false;
                EventBus.getDefault().post(new UploadThetaEvent(1001, row));
                EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                // The delayed message continues the chain directly, without going through
                // startUpload's isUploading check.
                workingHandler.sendMessageDelayed(Message.obtain(), 100);
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int percent) {
                // Posts only when the percent changes; many callbacks that all report 37% give a
                // single 1002.
                if (percent != row.getUploadProgress()) {
                    row.setUploadProgress(percent);
                    EventBus.getDefault().post(new UploadThetaEvent(1002, row));
                }
            }

            @Override
            public void onFailure(String msg) {
                // 不自动重试，界面重新显示"继续上传"按钮
                KLog.e(TAG, "上传失败:" + msg);
                // No message is queued here, so the chain ends until a new trigger.
                isUploading = false;
                EventBus.getDefault().post(new UploadThetaEvent(1001, row));
            }
        });
    }

    private void startUpload() {
        // While a put is running, triggers are ignored and the chain continues from onSuccess
        // instead.
        if (isUploading) {
            return;
        }
        workingHandler.removeCallbacksAndMessages(null);
        workingHandler.sendMessage(Message.obtain());
    }

    private void stopUpload() {
        // This also removes a pending 100 ms continuation before the running put is cancelled.
        workingHandler.removeCallbacksAndMessages(null);
        if (ossAsyncTask != null) {
            ossAsyncTask.cancel();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(StandEvent event) {
        switch (event.type) {
            case 10://继续上传
                startUpload();
                break;
            case 11://停止上传
                stopUpload();
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(AutoUpPicEvent event) {
        if (event.type == 10) {
            startUpload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopUpload runs before the thread quits, so the continuation and the current put end
        // with the service.
        stopUpload();
        handlerThread.quitSafely();
    }
}
