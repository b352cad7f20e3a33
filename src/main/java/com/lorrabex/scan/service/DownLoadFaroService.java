/*
 * Keeps FARO scan downloads going from the records in FaroFileDownDao. A check on the main looper
 * runs every CHECK_DELAY ms and starts each file that is neither downloaded nor running; when the
 * scanner is disconnected it forgets all running entries, so they restart after reconnection. Work
 * runs on a three-thread pool, and results come back as handler messages keyed by a per-download
 * count, so mRunning and mRunningUUid are touched only on the main thread. On completion the file,
 * the matching FaroEntity rows and a new FlsEntity are saved, and a FaroDownEvent is posted.
 */
package com.lorrabex.scan.service;

import android.os.Handler;
import android.os.Looper;

import com.lorrabex.scan.event.FaroDownEvent;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroFileDownDao;
import com.lorrabex.scan.greendao.FaroFlsDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.greendao.entity.FlsEntity;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.FaroDownloader;
import com.jess.arms.base.BaseService;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

/**
 * 从 FARO 扫描仪下载站点的扫描文件(FaroDownloader)
 * 随工程列表(MainActivity)启动和停止。下载记录在 FaroFileDownDao 中：每 2 秒检查一次，扫描仪连上时
 * 开始未完成的下载；扫描仪断开时正在下载的算作失败，重新连上后继续下载(本地文件保留)。
 */
public class DownLoadFaroService extends BaseService {
    private static final int CHECK_DELAY = 2000;
    /**
     * The pool is also passed to FaroDownloader, so its three threads are shared by the existence
     * checks and the downloads.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    // 正在下载的文件，key 是交给 FaroDownloader 的 downloadCount
    private final Map<Integer, FaroFile> mRunning = new HashMap<>();
    /**
     * Holds the UUID of the stand each running download belongs to, under the same key as
     * mRunning.
     */
    private final Map<Integer, String> mRunningUUid = new HashMap<>();
    /**
     * Only grows, so each download gets a fresh key, and a late message from a forgotten download
     * finds no entry and is ignored.
     */
    private int downloadCount;
    private FaroFileDownDao mDownDao;
    private FaroDao mFaroDao;
    private FaroFlsDao mFlsDao;
    private Handler mHandler;
    private final Runnable mCheck = this::checkDownloads;

    @Override
    public void init() {
        // Registers the smb URL handler with jcifs before any SmbFile is created.
        jcifs.Config.registerSmbURLHandler();
        mDownDao = new FaroFileDownDao();
        mFaroDao = new FaroDao();
        mFlsDao = new FaroFlsDao();
        // what 0：FaroDownloader 下载完成；what 1：没能开始下载或下载失败，下次检查时重新开始
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 0) {
                downloadFinish(msg.arg1);
            } else {
                mRunning.remove(msg.arg1);
                mRunningUUid.remove(msg.arg1);
            }
            return true;
        });
        // The first check runs as soon as the main looper reaches it, and each check reschedules
        // itself.
        mHandler.post(mCheck);
    }

    private void checkDownloads() {
        // On disconnect the running set is dropped without stopping the worker threads, and the
        // event is posted only if something was running.
        if (!DeviceStateManager.getInstance().isFaroConnected()) {
            if (!mRunning.isEmpty()) {
                mRunning.clear();
                mRunningUUid.clear();
                EventBus.getDefault().post(new FaroDownEvent());
            }
        } else {
            // isRunning compares by filePath, so a file already in progress is not started twice
            // even when the DAO returns a different object for it.
            for (String uuid : mDownDao.findAllUUid()) {
                for (FaroFile faroFile : mDownDao.findFilesByUUid(uuid)) {
                    if (!faroFile.isDownload && !isRunning(faroFile)) {
                        startDownload(uuid, faroFile);
                    }
                }
            }
        }
        // Rescheduled unconditionally, so the loop lasts until onDestroy removes it.
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    private boolean isRunning(FaroFile faroFile) {
        for (FaroFile running : mRunning.values()) {
            if (running.filePath.equals(faroFile.filePath)) {
                return true;
            }
        }
        return false;
    }

    private void startDownload(String uuid, FaroFile faroFile) {
        // Pre-increment, so keys start at 1.
        int count = ++downloadCount;
        mRunning.put(count, faroFile);
        mRunningUUid.put(count, uuid);
        // 先确认扫描仪上有这个文件(访问网络，不在主线程)，没能开始时下次检查再开始
        mExecutor.execute(() -> {
            try {
                if (!new SmbFile(faroFile.url).exists()) {
                    throw new IOException(faroFile.url + " not found");
                }
                // The same count is passed on, so the downloader's reply message can find this
                // entry in mRunning.
                new FaroDownloader().download(faroFile.filePath, faroFile, mHandler, mExecutor, count);
            } catch (IOException e) {
                KLog.e(e);
                // Message 1 with this count frees the entry on the main thread, so the next check
                // starts the file again.
                mHandler.obtainMessage(1, count, 0).sendToTarget();
            }
        });
    }

    /**
     * 一个文件下载完成：记录已下载，站点的 faro 数据标为已下载并记下 fls 文件
     */
    private void downloadFinish(int count) {
        // Removed first; a null result means a disconnect already dropped the entry, and the
        // finish is ignored.
        FaroFile faroFile = mRunning.remove(count);
        String uuid = mRunningUUid.remove(count);
        if (faroFile == null) {
            return;
        }
        faroFile.isDownload = true;
        // Saving isDownload keeps later checks from starting this file again.
        mDownDao.saveFile(uuid, faroFile);
        // fileSize must be a decimal string, otherwise parseLong throws.
        long size = Long.parseLong(faroFile.fileSize);
        for (FaroEntity faroEntity : mFaroDao.findFaroByUUID(uuid)) {
            // Stand rows are matched by original file name, and each match gets the full size as
            // both its total and its downloaded size.
            if (faroFile.fileName.equals(faroEntity.getOriginalFileName())) {
                faroEntity.setIsDownload(true);
                faroEntity.setAllDownSize(size);
                faroEntity.setDownSize(size);
                mFaroDao.uploadFaro(faroEntity);
            }
        }
        // One new fls record is made per finished file, tied to the stand by its UUID.
        FlsEntity flsEntity = new FlsEntity();
        flsEntity.setStandingPositionUUID(uuid);
        flsEntity.setFileName(faroFile.fileName);
        mFlsDao.saveFls(flsEntity);
        EventBus.getDefault().post(new FaroDownEvent());
    }

    @Override
    public void onDestroy() {
        // Removes the pending check and queued messages, then interrupts the pool.
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
