/*
 * Wraps the result of merging the parts of a multipart upload, copying its status code, response
 * headers and request id into an OSSResult.
 */
package com.lorrabex.scan.oss;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * 分片上传完成（合并分片）的结果
 */
public class PauseableUploadResult extends OSSResult {

    public PauseableUploadResult(CompleteMultipartUploadResult result) {
        setStatusCode(result.getStatusCode());
        setResponseHeader(result.getResponseHeader());
        setRequestId(result.getRequestId());
    }
}
