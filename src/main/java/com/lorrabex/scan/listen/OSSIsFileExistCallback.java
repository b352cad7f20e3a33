/*
 * Callback for an existence check; success carries the answer, failure carries a message.
 */
package com.lorrabex.scan.listen;

/**
 * OssService 查询文件是否存在的回调
 */
public interface OSSIsFileExistCallback {
    void onSuccess(boolean isExist);

    void onFailure(String msg);
}
