/*
 * Downloads camera photos one at a time on a single background thread, with each request queued by
 * onStartCommand. Each download resumes from the local file length using an HTTP Range request,
 * then stores the byte count and the done flag on the CameraEntity and posts a CameraDownEvent,
 * with failed set when an IOException occurred. These database and event updates run on the
 * executor thread.
 */
package com.lorrabex.scan.service;

import android.content.Intent;

import com.lorrabex.scan.event.CameraDownEvent;
import com.lorrabex.scan.greendao.CameraDao;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.jess.arms.base.BaseService;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从相机下载全景图
 * 随工程列表(MainActivity)启动和停止；相机页用 extra "id"(站点相机照片 CameraEntity 的 id)、"url"(相机上的地址)
 * 和 "filePath"(本地路径) 启动它下载一张照片。本地已有一部分时从断开处继续下载(Range)。
 */
public class DownLoadCameraService extends BaseService {
    /**
     * A single thread, so downloads run in arrival order and never write the same file at the same
     * time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private CameraDao mCameraDao;

    @Override
    public void init() {
        mCameraDao = new CameraDao();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents that are null or have no url are ignored, and a missing id defaults to 0.
        if (intent != null && intent.hasExtra("url")) {
            long id = intent.getLongExtra("id", 0);
            String url = intent.getStringExtra("url");
            String filePath = intent.getStringExtra("filePath");
            mExecutor.execute(() -> download(id, url, filePath));
        }
        // Not sticky, so queued downloads are not redelivered if the process is killed.
        return START_NOT_STICKY;
    }

    private void download(long id, String url, String filePath) {
        CameraEntity cameraEntity = mCameraDao.findCameraById(id);
        CameraDownEvent event = new CameraDownEvent();
        File file = new File(filePath);
        // The parent directory is created first so RandomAccessFile can create the file; filePath
        // must have a parent.
        file.getParentFile().mkdirs();
        // The existing length is the resume point: 0 for a missing file, which requests bytes=0-.
        long downSize = file.length();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Range", "bytes=" + downSize + "-");
            int responseCode = connection.getResponseCode();
            // A 416 with bytes already on disk means the range starts at or past the end, so the
            // file is taken as complete.
            if (responseCode == 416 && downSize > 0) {
                // 本地文件已完整，相机没有剩余部分可发送
                connection.disconnect();
                cameraEntity.setIsDownload(true);
                cameraEntity.setDownSize(downSize);
                mCameraDao.uploadCamera(cameraEntity);
                EventBus.getDefault().post(event);
                return;
            }
            // Any reply other than 206 is treated as the whole file from the start, for example
            // from a server that ignores Range, so the file is rewritten from offset 0.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                downSize = 0;
            }
            // The total is the resume point plus the length this reply sends; for example, 3 MB on
            // disk and a 206 carrying 2 MB gives 5 MB.
            long allSize = downSize + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength cuts off any stale bytes past the resume point, and empties the file
                // for a full download.
                out.setLength(downSize);
                out.seek(downSize);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downSize += read;
                }
            }
            // A stream that ends early becomes a failure, so the entity is not marked downloaded.
            if (downSize < allSize) {
                throw new IOException("camera closed the download at " + downSize + " of " + allSize);
            }
            cameraEntity.setIsDownload(true);
        } catch (IOException e) {
            KLog.e(e);
            event.failed = true;
        }
        // The bytes written so far are stored for both outcomes; the resume point itself is taken
        // from the file length.
        cameraEntity.setDownSize(downSize);
        mCameraDao.uploadCamera(cameraEntity);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        // Drops queued downloads and interrupts the running thread.
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
