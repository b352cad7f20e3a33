/*
 * Runs one resumable multipart upload of a local file to OSS. initUpload gets a new upload id, and
 * upload(uploadId) lists the parts already stored under that id, sends only the missing ones in
 * order, then merges all parts and marks the task complete. Every failure in either method is
 * first reported to completedCallback and then rethrown, so the caller learns of it both through
 * the callback and as an exception. An id from an earlier run can be passed to upload to continue
 * where that run stopped.
 */
package com.lorrabex.scan.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次分片上传：取得uploadId，按uploadId续传（已在oss上的分片跳过），最后合并；
 * 结果和失败都交给completedCallback，失败的异常再抛给调用者
 */
public class PauseableUploadTask {
    private final OSS oss;
    private final PauseableUploadRequest request;
    private final OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback;
    /**
     * Set only after completeMultipartUpload returns, so it stays false whenever upload throws.
     */
    private boolean isComplete;

    public PauseableUploadTask(OSS oss, PauseableUploadRequest request,
                               OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback) {
        this.oss = oss;
        this.request = request;
        this.completedCallback = completedCallback;
    }

    /**
     * 初始化分片上传，返回新的uploadId
     */
    public String initUpload() throws ClientException, ServiceException {
        try {
            return oss.initMultipartUpload(new InitiateMultipartUploadRequest(request.getBucketName(),
                    request.getObjectKey())).getUploadId();
        } catch (ClientException e) {
            // Client errors go in the first exception slot and service errors in the second, with
            // the other slot null.
            completedCallback.onFailure(request, e, null);
            throw e;
        } catch (ServiceException e) {
            completedCallback.onFailure(request, null, e);
            throw e;
        }
    }

    public void upload(String uploadId) throws ClientException, ServiceException {
        String bucket = request.getBucketName();
        String key = request.getObjectKey();
        try {
            // oss上这个uploadId已有的分片
            Map<Integer, String> uploaded = new HashMap<>();
            // Part numbers found here are skipped below, and their stored ETag is reused for the
            // merge.
            for (PartSummary part : oss.listParts(new ListPartsRequest(bucket, key, uploadId)).getParts()) {
                uploaded.put(part.getPartNumber(), part.getETag());
            }
            File file = new File(request.getLocalFile());
            long total = file.length();
            long partSize = request.getPartSize();
            List<PartETag> partETags = new ArrayList<>();
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                // Part n covers bytes (n-1)*partSize up to the smaller of n*partSize and the file
                // length. For example, a 25 MB file with 10 MB parts gives parts 1, 2 and 3, the
                // last one 5 MB. An empty file gives no parts, and partSize must be positive or
                // the loop never ends.
                for (int partNumber = 1; (partNumber - 1) * partSize < total; partNumber++) {
                    long start = (partNumber - 1) * partSize;
                    long size = Math.min(partSize, total - start);
                    String eTag = uploaded.get(partNumber);
                    if (eTag == null) {
                        // The cast to int limits a part to what a byte array can hold, and size is
                        // never larger than partSize.
                        byte[] content = new byte[(int) size];
                        raf.seek(start);
                        raf.readFully(content);
                        UploadPartRequest partRequest = new UploadPartRequest(bucket, key, uploadId, partNumber);
                        partRequest.setPartContent(content);
                        eTag = oss.uploadPart(partRequest).getETag();
                    }
                    // Every part, whether skipped or sent, is added in ascending part-number order
                    // for the merge request.
                    partETags.add(new PartETag(partNumber, eTag));
                    if (request.getProgressCallback() != null) {
                        // Progress is the end offset of this part against the file length, and
                        // skipped parts report it too, so progress jumps straight past the parts
                        // already on OSS.
                        request.getProgressCallback().onProgress(request, start + size, total);
                    }
                }
            } catch (IOException e) {
                // File read errors become a ClientException so they go through the same failure
                // callback as network errors.
                throw new ClientException(e);
            }
            CompleteMultipartUploadResult result = oss.completeMultipartUpload(
                    new CompleteMultipartUploadRequest(bucket, key, uploadId, partETags));
            // Set before onSuccess so the callback already sees isComplete() return true.
            isComplete = true;
            completedCallback.onSuccess(request, new PauseableUploadResult(result));
        } catch (ClientException e) {
            completedCallback.onFailure(request, e, null);
            throw e;
        } catch (ServiceException e) {
            completedCallback.onFailure(request, null, e);
            throw e;
        }
    }

    public boolean isComplete() {
        return isComplete;
    }
}
