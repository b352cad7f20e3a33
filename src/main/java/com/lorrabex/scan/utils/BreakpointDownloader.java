/*
 * Copies a file from an SMB share to local storage in three parallel byte ranges and reports the
 * outcome to an Android Handler. download sets the size and range length, preallocates the local
 * file, then submits one task per range to the caller's executor and returns at once. The tasks
 * share totalFinish and completionSent under a lock on the downloader, and the first to see
 * totalFinish reach totalLen sends the completion message.
 */
package com.lorrabex.scan.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

import jcifs.smb.SmbFile;

/**
 * Splits one remote file into THREAD_AMOUNT byte ranges. Each range is written by its own task
 * into a preallocated local file. The handler gets what 0, with arg1 set to downloadCount, once
 * the finished byte count reaches the total, and what 1 when a range fails.
 */
public class BreakpointDownloader {
    /**
     * Public Downloads folder on external storage, ending in a slash so a file name can be
     * appended directly.
     */
    public static final String DIR_PATH = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    private static final String TAG = "BreakpointDownloader";
    private static final int THREAD_AMOUNT = 3;
    private URL url;
    private long totalLen;
    private long threadLen;
    /**
     * Bytes written by all tasks together; read and updated only while holding the downloader's
     * monitor.
     */
    private long totalFinish;
    private long begin;
    private File dataFile;
    private int threadNum;
    private int downloadCount;
    /**
     * Cleared by each download call and set by the first task that sees the total reached, so
     * tasks finishing later send no second what 0 message.
     */
    private boolean completionSent;

    public BreakpointDownloader() throws IOException {
    }

    /**
     * @param downloadCount   第几个文件正在下载
     */
    public void download(String filePath, SmbFile remoteFile, Handler downloadHandler, ExecutorService executorService, int downloadCount) throws IOException {
        this.downloadCount = downloadCount;
        this.completionSent = false;
        this.totalLen = remoteFile.length();
        this.dataFile = new File(filePath);
        // Ceiling division so three ranges cover the whole file: for 10 bytes threadLen is
        // (10+2)/3 = 4, giving 0-3, 4-7 and 8-11, the last stopping at end of stream after 2
        // bytes.
        this.threadLen = (totalLen + THREAD_AMOUNT - 1) / THREAD_AMOUNT;
        // An existing file is reused as is; a new one is sized to totalLen up front so every task
        // can seek to its offset and write out of order.
        if (!dataFile.exists()) {
            RandomAccessFile raf = new RandomAccessFile(dataFile, "rws");
            raf.setLength(totalLen);
            raf.close();
        }

        for (int i = 0; i < THREAD_AMOUNT; i++) {
            // Tasks run on the caller's executor, so download returns before any byte is copied
            // and results arrive only as handler messages.
            executorService.execute(new DownloadThread(i, remoteFile, downloadHandler));
        }
        begin = System.currentTimeMillis();
    }

    /**
     * Only run is used: the executor calls it as a Runnable, and the Thread itself is never
     * started.
     */
    private class DownloadThread extends Thread {
        private final SmbFile remoteFile;
        private final Handler downloadHandler;
        private int id;

        public DownloadThread(int id, SmbFile remoteFile, Handler downloadHandler) {
            this.remoteFile = remoteFile;
            this.downloadHandler = downloadHandler;
            this.id = id;
        }

        @Override
        public void run() {
            try {
                Log.e(TAG, " 线程" + id + "  " + remoteFile.getPath());
                long downloaded = 0;
                synchronized (BreakpointDownloader.this) {
                    totalFinish = totalFinish + downloaded;
                }
                // For id 2 with threadLen 4, start is 8 and end is 11, both inclusive.
                long start = id * threadLen;
                long end = id * threadLen + threadLen - 1;
                KLog.e("线程" + id + ": " + start + "-" + end + "  " + totalLen);
                URLConnection urlConnection = remoteFile.getURL().openConnection();
                urlConnection.setRequestProperty("Range", "bytes=" + start + "-" + end);
                Log.e(TAG, "run:skip " + start);
                InputStream inputStream = urlConnection.getInputStream();
                RandomAccessFile fileOutputStream = null;
                try {
                    inputStream.skip(start);
                    fileOutputStream = new RandomAccessFile(dataFile, "rws");
                    // Each task opens its own handle on the shared file and writes only inside its
                    // own range.
                    fileOutputStream.seek(start);
                    byte[] buffer = new byte[1024 * 100];
                    int hasRead = 0;
                    while ((hasRead = inputStream.read(buffer)) != -1) {
                        // Bytes past the end of this task's range are neither written nor counted.
                        int counted = (int) Math.min(hasRead, end - start + 1 - downloaded);
                        fileOutputStream.write(buffer, 0, counted);
                        downloaded += counted;
                        KLog.e(downloadCount + "  " + remoteFile.getName() + "  " + "已下载：" + downloaded + " 需要下载 " + (end - start));
                        synchronized (BreakpointDownloader.this) {
                            totalFinish = totalFinish + counted;
                        }
                        // Stops once the range is full; a short last range ends instead when read
                        // returns -1.
                        if (downloaded >= end - start + 1) {
                            KLog.e("线程:" + id + "  下载完成：从 " + start + "  " + downloaded);
                            break;
                        }
                    }
                } finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    inputStream.close();
                }
                KLog.e("线程" + id + "下载完毕");
                boolean sendCompletion = false;
                // The check and the flag update happen together under the lock, but the message is
                // sent outside it.
                synchronized (BreakpointDownloader.this) {
                    if (!completionSent && totalFinish >= totalLen) {
                        completionSent = true;
                        sendCompletion = true;
                    }
                }
                if (sendCompletion) {
                    KLog.e("下载完成, 耗时:秒 " + (System.currentTimeMillis() - begin) / 1000);
                    Message message = new Message();
                    message.what = 0;
                    // arg1 tells the handler which file finished.
                    message.arg1 = downloadCount;
                    downloadHandler.sendMessage(message);
                }

            } catch (IOException e) {
                // Each failing task sends its own what 1 message, so one file can report failure
                // up to three times while the other tasks keep running.
                e.printStackTrace();
                // what 1 tells the handler that this file's download failed, so it can start again.
                downloadHandler.obtainMessage(1, downloadCount, 0).sendToTarget();
            }
        }
    }

    public static void main(String[] args) throws IOException {

    }
}
