/*
 * Holds the parameters of a multipart upload that can be resumed: object key, bucket, local file
 * path and part size, all fixed at construction. It also holds a progress callback that can be set
 * or replaced later.
 */
package com.lorrabex.scan.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

/**
 * 可续传的分片上传请求：本地文件按 partSize 分片上传到 bucket 的 objectKey
 */
public class PauseableUploadRequest extends OSSRequest {
    private final String objectKey;
    private final String bucketName;
    private final String localFile;
    /**
     * Size of each part the local file is split into.
     */
    private final int partSize;
    private OSSProgressCallback<PauseableUploadRequest> progressCallback;

    public PauseableUploadRequest(String objectKey, String bucketName, String localFile, int partSize) {
        this.objectKey = objectKey;
        this.bucketName = bucketName;
        this.localFile = localFile;
        this.partSize = partSize;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getLocalFile() {
        return localFile;
    }

    public int getPartSize() {
        return partSize;
    }

    public OSSProgressCallback<PauseableUploadRequest> getProgressCallback() {
        return progressCallback;
    }

    /**
     * The callback stays null until set.
     */
    public void setProgressCallback(OSSProgressCallback<PauseableUploadRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
