/*
 * Keeps a list of .fls files to fetch from the scanner over SMB and downloads them with
 * BreakpointDownloader. Clients bind to get the service, read the list with getFiles and add
 * entries with addDownload, which runs a check at once. The check loop and the result handler use
 * the main looper, while the pool only runs the downloads and reports back through messages keyed
 * by a per-download count. The list is held only in memory.
 */
package com.lorrabex.scan.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorrabex.scan.event.FaroDownEvent;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.mvp.model.entity.SmbFileEntity;
import com.lorrabex.scan.utils.BreakpointDownloader;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.jess.arms.base.BaseService;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

/**
 * 下载 FARO 扫描文件(.fls)到 BreakpointDownloader.DIR_PATH/工程id/
 * 随工程列表(MainActivity)启动并绑定，停止时解绑；FlsDownActivity 绑定后加入下载并显示下载列表。
 * 每 2 秒检查一次：扫描仪连上时开始未完成的下载，断开时正在下载的算作失败，重新连上后继续下载。
 */
public class DownloadFlsService extends BaseService {
    private static final int CHECK_DELAY = 2000;
    private final IBinder mBinder = new FlsBinder();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Files stay in this list after they finish, with isDownload marking them as done.
     */
    private final List<FaroFile> mFiles = new ArrayList<>();
    // 正在下载的文件，key 是交给 BreakpointDownloader 的 downloadCount
    private final Map<Integer, FaroFile> mRunning = new HashMap<>();
    private int downloadCount;
    private Handler mHandler;
    private final Runnable mCheck = this::checkDownloads;

    public class FlsBinder extends Binder {
        public DownloadFlsService getService() {
            return DownloadFlsService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void init() {
        // what 0：BreakpointDownloader 下载完成；what 1：没能开始下载(扫描仪不可达)或下载失败，下次检查时重新开始
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            // What 0 marks the file done and what 1 leaves it pending; a count already dropped by
            // a disconnect is ignored.
            FaroFile faroFile = mRunning.remove(msg.arg1);
            if (faroFile != null) {
                faroFile.isDownload = msg.what == 0;
                EventBus.getDefault().post(new FaroDownEvent());
            }
            return true;
        });
        mHandler.post(mCheck);
    }

    /**
     * 工程的下载列表
     */
    public List<FaroFile> getFiles() {
        // Returns the live list rather than a copy, so a caller's changes affect the downloads.
        return mFiles;
    }

    /**
     * 加入下载；已在列表中的文件不再加入
     */
    public void addDownload(SmbFileEntity file, long projectId) {
        // Each project gets its own folder under DIR_PATH; for example, project 7 gives DIR_PATH
        // followed by 7.
        File dir = new File(BreakpointDownloader.DIR_PATH + projectId);
        dir.mkdirs();
        FaroFile faroFile = new FaroFile();
        faroFile.fileName = file.name;
        faroFile.fileSize = String.valueOf(file.length);
        faroFile.url = file.path;
        faroFile.filePath = new File(dir, file.name).getPath();
        // Duplicates are detected by local path, meaning the same name in the same project.
        for (FaroFile added : mFiles) {
            if (added.filePath.equals(faroFile.filePath)) {
                return;
            }
        }
        mFiles.add(faroFile);
        // Checks right away instead of waiting for the next tick.
        checkDownloads();
    }

    private void checkDownloads() {
        // Removing the pending tick keeps only one check scheduled when this is called from
        // addDownload.
        mHandler.removeCallbacks(mCheck);
        if (!DeviceStateManager.getInstance().isFaroConnected()) {
            // On disconnect the running entries are dropped without stopping the threads, and
            // because isDownload stays false those files restart on a later check.
            if (!mRunning.isEmpty()) {
                mRunning.clear();
                EventBus.getDefault().post(new FaroDownEvent());
            }
        } else {
            for (FaroFile faroFile : mFiles) {
                // The objects put in mRunning are the same ones held in mFiles, so containsValue
                // finds a running file and it is not started twice.
                if (!faroFile.isDownload && !mRunning.containsValue(faroFile)) {
                    startDownload(faroFile);
                }
            }
        }
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    private void startDownload(FaroFile faroFile) {
        // Keys start at 1 and never repeat, so a message from a dropped download matches nothing.
        int count = ++downloadCount;
        mRunning.put(count, faroFile);
        // 取文件大小要访问扫描仪，不在主线程
        mExecutor.execute(() -> {
            try {
                // Any IOException here, including one from building the SmbFile, sends message 1
                // so the entry is freed.
                new BreakpointDownloader().download(faroFile.filePath, new SmbFile(faroFile.url), mHandler, mExecutor, count);
            } catch (IOException e) {
                KLog.e(e);
                mHandler.obtainMessage(1, count, 0).sendToTarget();
            }
        });
        // Posted when a download starts so the list shows the file as running.
        EventBus.getDefault().post(new FaroDownEvent());
    }

    @Override
    public void onDestroy() {
        // Stops the check loop and queued messages, then interrupts the pool threads.
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
