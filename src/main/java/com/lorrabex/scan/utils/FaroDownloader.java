/*
 * Downloads one FaroFile over HTTP into a local file in three parallel byte ranges, each fetched
 * with a Range request and written at its own offset. download parses the expected size from
 * fileSize, preallocates the file and submits the range tasks to the caller's executor, returning
 * at once. The tasks sum their bytes into totalFinish under a lock on the downloader, and the
 * first to find the total reached sends what 0 to the handler.
 */
package com.lorrabex.scan.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrabex.scan.greendao.entity.FaroFile;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

public class FaroDownloader {
    /**
     * Shares its tag with BreakpointDownloader, so log lines from both appear under one name.
     */
    private static final String TAG = "BreakpointDownloader";
    private static final int THREAD_AMOUNT = 3;
    private long totalLen;
    private long threadLen;
    private long totalFinish;
    private long begin;
    private File dataFile;
    private int downloadCount;
    /**
     * Set by the first task to see the total reached, so at most one completion message is sent.
     */
    private boolean completed;

    public FaroDownloader() throws IOException {
    }

    /**
     * @param downloadCount   第几个文件正在下载
     */
    public void download(String filePath, FaroFile remoteFile, Handler downloadHandler, ExecutorService executorService, int downloadCount) throws IOException {
        this.downloadCount = downloadCount;
        // fileSize must be a decimal byte count; otherwise NumberFormatException leaves download
        // before any task is submitted.
        this.totalLen = Long.parseLong(remoteFile.fileSize);
        KLog.e(remoteFile.url);
        this.dataFile = new File(filePath);
        // Ceiling division: 1000 bytes give threadLen 334 and ranges 0-333, 334-667 and 668-1001,
        // the last cut short by the end of the body.
        this.threadLen = (totalLen + THREAD_AMOUNT - 1) / THREAD_AMOUNT;
        // An existing file keeps its length; a new one is sized to totalLen so out-of-order writes
        // land in place.
        if (!dataFile.exists()) {
            RandomAccessFile raf = new RandomAccessFile(dataFile, "rws");
            raf.setLength(totalLen);
            raf.close();
        }

        for (int i = 0; i < THREAD_AMOUNT; i++) {
            executorService.execute(new DownloadThread(i, remoteFile, downloadHandler));
        }
        begin = System.currentTimeMillis();
    }

    private class DownloadThread extends Thread {
        private final FaroFile remoteFile;
        private final Handler downloadHandler;
        private int id;

        public DownloadThread(int id, FaroFile remoteFile, Handler downloadHandler) {
            this.remoteFile = remoteFile;
            this.downloadHandler = downloadHandler;
            this.id = id;
        }

        @Override
        public void run() {
            try {
                Log.e(TAG, " 线程" + id + "  " + remoteFile.filePath);
                long downloaded = 0;
                synchronized (FaroDownloader.this) {
                    totalFinish = totalFinish + downloaded;
                }
                long start = id * threadLen;
                long end = id * threadLen + threadLen - 1;
                KLog.e("线程" + id + ": " + start + "-" + end + "  " + totalLen);
                // Each task opens its own connection to the file's URL.
                URLConnection urlConnection = new URL(remoteFile.url).openConnection();
                urlConnection.setRequestProperty("Range", "bytes=" + start + "-" + end);
                Log.e(TAG, "run:skip " + start);
                InputStream inputStream = urlConnection.getInputStream();
                RandomAccessFile fileOutputStream = null;
                try {
                    // A server that ignores Range sends the whole body, so skip to the range start.
                    if (urlConnection.getHeaderField("Content-Range") == null) {
                        inputStream.skip(start);
                    }
                    fileOutputStream = new RandomAccessFile(dataFile, "rws");
                    // Writes start at this range's offset in the shared file.
                    fileOutputStream.seek(start);
                    byte[] buffer = new byte[1024 * 100];
                    int hasRead = 0;
                    while ((hasRead = inputStream.read(buffer)) != -1) {
                        // Bytes past the end of this task's range are neither written nor counted.
                        int counted = (int) Math.min(hasRead, end - start + 1 - downloaded);
                        fileOutputStream.write(buffer, 0, counted);
                        downloaded += counted;
                        KLog.e(downloadCount + "  " + remoteFile.fileName + "  " + "已下载：" + downloaded + " 需要下载 " + (end - start));
                        synchronized (FaroDownloader.this) {
                            totalFinish = totalFinish + counted;
                        }
                        // The task stops once its range is full, or earlier when the body ends.
                        if (downloaded >= end - start + 1) {
                            KLog.e("线程:" + id + "  下载完成：从 " + start + "  " + downloaded);
                            break;
                        }
                    }
                } finally {
                    // Nested so the output file is still closed if closing the input stream
                    // throws.
                    try {
                        inputStream.close();
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                }
                KLog.e("线程" + id + "下载完毕");
                boolean allDone;
                // Check and flag update are one step under the lock; the message is sent after
                // leaving it.
                synchronized (FaroDownloader.this) {
                    allDone = !completed && totalFinish >= totalLen;
                    if (allDone) {
                        completed = true;
                    }
                }
                if (allDone) {
                    KLog.e("下载完成, 耗时:秒 " + (System.currentTimeMillis() - begin) / 1000);
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = downloadCount;
                    downloadHandler.sendMessage(message);
                }

            } catch (IOException e) {
                // Each failing task reports separately, so one file can produce up to three what 1
                // messages.
                e.printStackTrace();
                // what 1 tells the handler that this file's download failed, so it can start again.
                downloadHandler.obtainMessage(1, downloadCount, 0).sendToTarget();
            }
        }
    }


}
