/*
 * Downloads one image by file id on a background thread, writes its bytes to savePath, and reports
 * back on the main thread. doInBackground gives HttpConnector.getImage a listener that turns
 * received byte counts into percentages through publishProgress. Those percentages reach
 * uploadProgress through onProgressUpdate, and the resulting Photo reaches loadFinish through
 * onPostExecute. The listener passed to the constructor must be non-null, because both callbacks
 * call it without a check.
 */
package com.jalnevo.task;

import android.os.AsyncTask;

import com.jalnevo.listener.HttpDownloadListener;
import com.jalnevo.model.ImageData;
import com.jalnevo.model.Photo;
import com.jalnevo.network.HttpConnector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 从相机下载一张照片存到本地：进度按百分比回调 uploadProgress，完成后 loadFinish 收到带路径和姿态角的 Photo，
 * 下载失败时 Photo 的路径为 null。
 */
public class LoadPhotoTask extends AsyncTask<Void, Integer, Photo> {

    /**
     * Both callbacks are invoked on the main thread, from onProgressUpdate and onPostExecute.
     */
    public interface LoadPhotoListener {
        void loadFinish(Photo photo);

        void uploadProgress(int progress);
    }

    private final String thetaIp;
    private final String thetaHeader;
    private final String thetaVersion;
    private final String fileId;
    private final String savePath;
    private final LoadPhotoListener mListener;

    public LoadPhotoTask(String thetaIp, String thetaHeader, String thetaVersion, String fileId,
                         String savePath, LoadPhotoListener listener) {
        this.thetaIp = thetaIp;
        this.thetaHeader = thetaHeader;
        this.thetaVersion = thetaVersion;
        this.fileId = fileId;
        this.savePath = savePath;
        this.mListener = listener;
    }

    @Override
    protected Photo doInBackground(Void... params) {
        ImageData imageData = new HttpConnector(thetaIp, thetaHeader).getImage(fileId, new HttpDownloadListener() {
            // totalSize stays 0 until onTotalSize arrives, and the check below then skips
            // publishing, so no division by zero happens.
            private int totalSize;
            private int received;

            @Override
            public void onTotalSize(int size) {
                totalSize = size;
            }

            @Override
            public void onDataReceived(int size) {
                received += size;
                if (totalSize > 0) {
                    // Integer percentage: with totalSize 2,000,000 and received 500,000, 500000 *
                    // 100 / 2000000 gives 25.
                    publishProgress(received * 100 / totalSize);
                }
            }
        }, thetaVersion);
        // Null raw data is treated as a failed download: no file is written and the Photo carries
        // a null path.
        if (imageData.getRawData() == null) {
            return new Photo(null, fileId, null, null, null);
        }
        // try-with-resources closes the stream on both paths. A write failure returns the same
        // null-path Photo as a failed download, so callers see one kind of failure.
        try (OutputStream os = new FileOutputStream(savePath)) {
            os.write(imageData.getRawData());
        } catch (IOException e) {
            e.printStackTrace();
            return new Photo(null, fileId, null, null, null);
        }
        // Pitch and roll come from the downloaded image data, and the path is set only on this
        // success path.
        return new Photo(null, fileId, imageData.getPitch(), imageData.getRoll(), savePath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.uploadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Photo photo) {
        mListener.loadFinish(photo);
    }
}
