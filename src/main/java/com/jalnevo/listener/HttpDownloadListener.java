package com.jalnevo.listener;

/**
 * HttpConnector.getImage 的下载进度回调。
 */
public interface HttpDownloadListener {
    /** 文件总字节数，未知时为 -1 */
    void onTotalSize(int totalSize);

    /** 又收到的字节数 */
    void onDataReceived(int size);
}
