/*
 * Callback for a file download; success gives the local file path, with separate cases for failure
 * and a missing file.
 */
package com.lorrabex.scan.listen;

/**
 * OssService 下载文件的回调，成功时返回本地文件路径
 */
public interface OSSDownloadCallback {
    void onSuccess(String localPath);

    void onFailure(String msg);

    void onFileNotFound();
}
