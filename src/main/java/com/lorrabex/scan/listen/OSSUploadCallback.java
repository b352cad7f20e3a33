/*
 * Callback for a file upload: start, progress with byte counts and percent, success, failure.
 */
package com.lorrabex.scan.listen;

/**
 * OssService 上传文件的回调
 */
public interface OSSUploadCallback {
    void onStart();

    void onSuccess();

    void onProgress(long currentSize, long totalSize, int percent);

    void onFailure(String msg);
}
