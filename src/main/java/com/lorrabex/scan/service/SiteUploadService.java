/*
 * Runs a subclass's upload() on a private HandlerThread, one pass per trigger, after checking the
 * network and loading the saved user into mConstant. onStartCommand and both event handlers go
 * through startUpload, which merges pending triggers into a single message. A stop event only
 * drops queued passes and does not interrupt a pass already running. putFile turns the
 * asynchronous OSS put into a blocking call for that worker thread, and parts builds multipart
 * text fields, so subclasses can write plain sequential code.
 */
package com.lorrabex.scan.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.jess.arms.base.App;
import com.jess.arms.base.BaseService;
import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.di.component.DaggerSiteUploadComponent;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.utils.SpfManager;
import com.socks.library.KLog;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 扫描端现场记录(站点、图纸、站点照片)的自动上传：服务启动、AutoUpPicEvent(10) 和 StandEvent(10) 时在自己的线程里
 * 把本地待上传的逐条上传一遍，StandEvent(11) 停止；无网络或连在相机/FlashAir 的 Wi-Fi 上时不上传。
 * 上传者为登录时保存的 "USER"。
 */
public abstract class SiteUploadService extends BaseService {
    /**
     * Injected in init through the Dagger component; StandPostService calls it with blockingFirst
     * on the worker thread.
     */
    @Inject
    ScanApi mScanApi;
    /**
     * Reloaded at the start of every pass, so clearing "USER" takes effect on the next pass; null
     * skips the pass.
     */
    protected Constant mConstant;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so handleMessage, and thus upload(), runs off the main
     * thread, one pass at a time.
     */
    private Handler mWorkingHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpload();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and queues a new pass.
        return START_STICKY;
    }

    @Override
    public void init() {
        // Injection must finish before any message is handled, because upload() relies on
        // mScanApi.
        DaggerSiteUploadComponent.builder()
                .appComponent(((App) getApplication()).getAppComponent())
                .build()
                .inject(this);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mWorkingHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // NETWORK_UNKNOWN counts as no network. A pass skipped here is not rescheduled and
                // resumes only when another trigger arrives.
                NetworkType networkType = WifiUtils.getNetworkType(SiteUploadService.this);
                if (networkType == NetworkType.NETWORK_NO || networkType == NetworkType.NETWORK_UNKNOWN
                        || WifiUtils.isSpecialWifi(SiteUploadService.this)) {
                    KLog.e(TAG, "无网络或相机网络，不上传");
                    return;
                }
                try {
                    // getObject returns null when "USER" was never saved or was cleared, and
                    // deSerialization passes null through, so upload() is not called.
                    mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(getApplication(), "USER"));
                    if (mConstant != null) {
                        upload();
                    }
                } catch (Exception e) {
                    // 网络出错等：这一遍结束，下一个事件再传
                    KLog.e(TAG, e);
                }
            }
        };
    }

    /**
     * 在工作线程里上传本地待上传的记录，每条一次
     */
    protected abstract void upload() throws Exception;

    private void startUpload() {
        // Dropping queued messages first means that three triggers arriving during a pass leave at
        // most one more pass queued, not three.
        mWorkingHandler.removeCallbacksAndMessages(null);
        mWorkingHandler.sendMessage(Message.obtain());
    }

    /**
     * 同步上传文件到 OSS，返回是否成功
     */
    protected boolean putFile(String objectKey, String localPath) {
        // A one-element array lets the anonymous callback record success; it stays false if
        // onFailure runs instead.
        boolean[] ok = {false};
        OSSAsyncTask task = OssService.getInstance().asyncPutImageByFile(objectKey, localPath, new OSSUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int percent) {
            }

            @Override
            public void onFailure(String msg) {
                KLog.e(TAG, "上传失败:" + objectKey + " " + msg);
            }
        });
        // Blocks the calling thread until the OSS task ends, so the boolean reflects this put
        // alone.
        task.waitUntilFinished();
        return ok[0];
    }

    /**
     * multipart 的文本字段
     */
    protected static Map<String, RequestBody> parts(Object... namesAndValues) {
        Map<String, RequestBody> map = new HashMap<>();
        // Arguments alternate name, value and must come in pairs. For example,
        // ("name","a","count",3) gives two text/plain parts, "a" and "3". String.valueOf turns a
        // null value into the text "null".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], RequestBody.create(MediaType.parse("text/plain"), String.valueOf(namesAndValues[i + 1])));
        }
        return map;
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(StandEvent event) {
        // 10 queues a pass, 11 clears pending passes; any other type is ignored.
        if (event.type == 10) {
            startUpload();
        } else if (event.type == 11) {
            // Only pending messages are removed; a pass already inside upload() runs to its end.
            mWorkingHandler.removeCallbacksAndMessages(null);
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
        // quitSafely still handles messages that are already due, such as a queued pass, before
        // the thread ends.
        mHandlerThread.quitSafely();
    }
}
