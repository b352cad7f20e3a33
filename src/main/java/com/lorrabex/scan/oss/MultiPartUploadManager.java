/*
 * Runs resumable multipart OSS uploads on a background thread and keeps each upload ID in a local
 * table, keyed by a digest of the upload's inputs. asyncUpload returns the task at once. The
 * thread then reuses a stored ID or initializes and stores a new one, uploads, and deletes the ID
 * on completion or on a 404.
 */
package com.lorrabex.scan.oss;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.lorrabex.scan.greendao.UpIdDao;
import com.lorrabex.scan.greendao.entity.UpDataId;

import java.util.List;

public class MultiPartUploadManager {

  private OSS oss;
  private int partSize;
  private UpIdDao mUpIdDao;

  public MultiPartUploadManager(OSS oss, int partSize, Context mContext) {
    this.oss = oss;
    this.partSize = partSize;
    mUpIdDao = new UpIdDao();
  }

  /**
   * 通过异步的方式执行上传。
   */
  public PauseableUploadTask asyncUpload(String bucket, final String objectKey, String md5,
      @NonNull OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
      OSSProgressCallback<PauseableUploadRequest> progressCallback) {
    final String bucketName = new String(bucket);
    final String totalMd5ID = new String(md5);
    PauseableUploadRequest request = new PauseableUploadRequest(objectKey, bucketName, totalMd5ID, partSize);
    if (progressCallback != null) {
      request.setProgressCallback(progressCallback);
    }
    final PauseableUploadTask uploadTask = new PauseableUploadTask(oss, request, completedCallback);

    // Each call starts its own thread, so hashing, the table lookup and the network calls all run
    // off the caller's thread.
    new Thread(() -> {
      String uploadId = null;
      try {
        // If the same object key, bucket and md5 argument come with partSize 262144 in one call
        // and 524288 in another, the digests differ. No stored ID matches, so a fresh upload is
        // initialized.
        String totalMd5 = BinaryUtil.calculateMd5Str((BinaryUtil.calculateMd5Str(totalMd5ID) + objectKey + bucketName + String.valueOf(partSize)).getBytes());
        //在本地查询是否已有uploadid
        List<UpDataId> list = mUpIdDao.findUpIdsByTotalM5( totalMd5);
        // When several rows match, only the first stored ID is reused.
        if (list.size() == 0){
          //  list为空，说明新上传，初始化uploadid
          uploadId  =  uploadTask.initUpload();
          //  初始化成功后，保存uploadid
          UpDataId dataId = new UpDataId();
          dataId.setUpDataId(uploadId);
          dataId.setTotalMd5(totalMd5);
          mUpIdDao.saveUpDataId(dataId);
        }else{
          //  如果文件已经存在了，并且文件名和上次传输的都相同就使用上次的uploadid
          uploadId = list.get(0).getUpDataId();
        }
        // 开始上传
        uploadTask.upload(uploadId);
        //  上传完毕后，就删除表中的值
        if (uploadTask.isComplete()){
          //  根据UpId删除数据
          mUpIdDao.deleteUpFaroByUpId(uploadId);
        }
      }catch (ServiceException e){
        // Deleting the stored ID on a 404 lets the next call with the same inputs initialize a new
        // upload. Other failures keep the row.
        if (e.getStatusCode() == 404){
          // 找不到UPload ID，删除表中的值
          if (!(uploadId == null)) mUpIdDao.deleteUpFaroByUpId(uploadId);
        }
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();

    // The task is returned without waiting for the background thread.
    return uploadTask;
  }
}
