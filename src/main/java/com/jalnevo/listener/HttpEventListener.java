package com.jalnevo.listener;

/**
 * HttpConnector 拍照、删除的回调，来自计时器线程。
 */
public interface HttpEventListener {
    /** 每次查询状态后调用，true 表示命令已完成 */
    void onCheckStatus(boolean newStatus);

    /** 相机上变化的文件：[0] 为 JPEG 地址，[1] 为 DNG 地址（没有时为 null） */
    void onObjectChanged(String[] latestCapturedFileIds);

    void onCompleted();

    void onError(String errorMessage);
}
