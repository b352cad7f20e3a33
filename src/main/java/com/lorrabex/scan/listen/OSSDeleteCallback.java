/*
 * Callback pair that reports whether a file deletion succeeded or failed.
 */
package com.lorrabex.scan.listen;

/**
 * OssService 删除文件的回调
 */
public interface OSSDeleteCallback {
    void onSuccess();

    void onFailure(String msg);
}
