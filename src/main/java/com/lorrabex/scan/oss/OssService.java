/*
 * Lazily creates one OSS client for the app. It is configured from string resources and authorized
 * through an STS credentials provider, and it uploads, deletes, downloads and checks objects in
 * one bucket. Uploads and deletes run asynchronously and report through the given callbacks, while
 * downloads and existence checks block the calling thread. Failures are turned into a message by
 * errorMessage, and a missing object on download gets its own callback.
 */
package com.lorrabex.scan.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.listen.OSSDeleteCallback;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.listen.OSSIsFileExistCallback;
import com.lorrabex.scan.listen.OSSUploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 阿里云OSS操作单例：上传、下载、删除、查询文件是否存在。
 * endpoint、bucket 和 STS 授权服务地址来自字符串资源 oss_endpoint、oss_bucket_name、oss_sts_server，
 * 临时凭证由 STS 授权服务下发。
 */
public class OssService {
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile OssService sInstance;

    private final OSS mOss;
    private final String mBucketName;

    private OssService(Context context) {
        mBucketName = context.getString(R.string.oss_bucket_name);
        String endpoint = context.getString(R.string.oss_endpoint);
        // endpoint 为 IP 地址时客户端不把 bucket 放进地址，请求的 Host 头（bucket.endpoint）取自这里
        ClientConfiguration conf = new ClientConfiguration();
        // getHost drops the scheme and any port, so only the host name follows the bucket name and
        // the dot.
        conf.setIpWithHeader(mBucketName + "." + Uri.parse(endpoint).getHost());
        mOss = new OSSClient(context, endpoint,
                new OSSAuthCredentialsProvider(context.getString(R.string.oss_sts_server)), conf);
    }

    /**
     * The first call builds the instance from the application context, so it holds no activity;
     * later calls return the same object.
     */
    public static OssService getInstance() {
        if (sInstance == null) {
            synchronized (OssService.class) {
                if (sInstance == null) {
                    sInstance = new OssService(MyAppclication.getInstance().getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 异步上传本地文件到 objectKey
     */
    public OSSAsyncTask asyncPutImageByFile(String objectKey, String localPath, final OSSUploadCallback callback) {
        // 客户端拒绝按路径上传长度为 0 的文件，而 regular.config 等列表文件可以为空：空文件按空内容上传
        boolean isEmptyFile = localPath != null && new File(localPath).isFile() && new File(localPath).length() == 0;
        PutObjectRequest request = isEmptyFile ? new PutObjectRequest(mBucketName, objectKey, new byte[0])
                : new PutObjectRequest(mBucketName, objectKey, localPath);
        // Math.max guards the percentage against a zero total: 512 of 2048 bytes gives 25, and a
        // total of 0 gives 0 instead of dividing by zero.
        request.setProgressCallback((req, currentSize, totalSize) ->
                callback.onProgress(currentSize, totalSize, (int) (currentSize * 100 / Math.max(totalSize, 1))));
        // onStart runs on the calling thread before the request is queued.
        callback.onStart();
        return mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(errorMessage(clientException, serviceException));
            }
        });
    }

    /**
     * 异步删除 objectKey
     */
    public void asyncDeleteFile(String objectKey, final OSSDeleteCallback callback) {
        mOss.asyncDeleteObject(new DeleteObjectRequest(mBucketName, objectKey),
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest req, DeleteObjectResult result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest req, ClientException clientException, ServiceException serviceException) {
                        callback.onFailure(errorMessage(clientException, serviceException));
                    }
                });
    }

    /**
     * 同步下载 objectKey 到 localPath，须在子线程调用
     */
    public void syncGetFile(String objectKey, String localPath, OSSDownloadCallback callback) {
        try {
            // Blocks until the response arrives.
            GetObjectResult result = mOss.getObject(new GetObjectRequest(mBucketName, objectKey));
            // 本地目录可能还没有（比如从云端拉取手机上没有的项目）
            new File(localPath).getParentFile().mkdirs();
            // Copies through an 8 KB buffer; try-with-resources closes both streams even if a
            // write fails, and an existing file at localPath is overwritten.
            try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(new File(localPath))) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            callback.onSuccess(localPath);
        } catch (ServiceException e) {
            // A missing key returns 404 and reaches onFileNotFound; any other status, such as 403,
            // goes to onFailure as "code:message".
            if (e.getStatusCode() == 404) {
                callback.onFileNotFound();
            } else {
                callback.onFailure(errorMessage(null, e));
            }
        } catch (ClientException | IOException e) {
            // IOException covers errors while writing the local file.
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * 同步下载图片 objectKey 到 localPath，须在子线程调用
     */
    public void syncGetImage(String objectKey, String localPath, OSSDownloadCallback callback) {
        // Images are downloaded the same way as any other file.
        syncGetFile(objectKey, localPath, callback);
    }

    /**
     * 同步查询 objectKey 是否存在，须在子线程调用
     */
    public void getIsFileExist(String objectKey, OSSIsFileExistCallback callback) {
        boolean isExist;
        try {
            isExist = mOss.doesObjectExist(mBucketName, objectKey);
        } catch (ClientException | ServiceException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        // Called after the check has finished, outside the try, with false when the object is
        // absent.
        callback.onSuccess(isExist);
    }

    private static String errorMessage(ClientException clientException, ServiceException serviceException) {
        // A service error's code and raw message take precedence over the client message, with a
        // fixed text when both are null.
        if (serviceException != null) {
            return serviceException.getErrorCode() + ":" + serviceException.getRawMessage();
        }
        return clientException != null ? clientException.getMessage() : "unknown error";
    }
}
