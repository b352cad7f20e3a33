/*
 * Lists the files on the saved THETA camera in the background and builds one ImageRow per file,
 * attaching a JPEG thumbnail to each photo. It first points the shared ThetaNet at the camera and
 * gets the Authorization header. It then reads the device version, which each thumbnail call
 * needs. The rows go to the listener on the main thread.
 */
package com.jalnevo.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.model.ImageInfo;
import com.jalnevo.network.HttpConnector;
import com.jalnevo.retrofit.ThetaNet;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.utils.DeviceUtils;
import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台取已保存的 theta 相机上的文件列表和每张照片的缩略图，结果在主线程交给 LoadImgListener；
 * 连不上相机时交回空列表。
 */
public class LoadObjectListTask extends AsyncTask<Void, Void, List<ImageRow>> {

    public interface LoadImgListener {
        void loadFinish(List<ImageRow> list);
    }

    private final LoadImgListener mListener;

    public LoadObjectListTask(LoadImgListener listener) {
        mListener = listener;
    }

    @Override
    protected List<ImageRow> doInBackground(Void... params) {
        List<ImageRow> rows = new ArrayList<>();
        DeviceInfo device = DeviceUtils.getInstance().getThetaDevice();
        String thetaIp = "http://" + device.ip + "/";
        try {
            ThetaNet thetaNet = ThetaNet.getInstance();
            // The user is THETA followed by the stored username and the password is the stored
            // num, the client-mode Digest credentials.
            thetaNet.setThetaData(thetaIp, "THETA" + device.username, device.num);
            HttpConnector camera = new HttpConnector(thetaIp, thetaNet.provideHeader());
            String thetaVersion = camera.getDeviceInfo().getDeviceVersion();
            for (ImageInfo info : camera.getList()) {
                ImageRow row = new ImageRow();
                row.setFileId(info.getFileId());
                row.setFileName(info.getFileName());
                row.setCaptureDate(info.getCaptureDate());
                // Only files whose format is EXIF JPEG count as photos and get a thumbnail.
                row.setIsPhoto(info.getFileFormat() == ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG);
                // After cancellation the remaining files still get rows, but no more thumbnails
                // are fetched.
                if (row.isPhoto() && !isCancelled()) {
                    Bitmap thumb = camera.getThumb(info.getFileId(), thetaVersion);
                    if (thumb != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The thumbnail bitmap is re-encoded at quality 100 so the row holds plain
                        // JPEG bytes.
                        thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        row.setThumbnail(bos.toByteArray());
                    }
                }
                rows.add(row);
            }
        } catch (IOException e) {
            KLog.e(e);
        }
        return rows;
    }

    @Override
    protected void onPostExecute(List<ImageRow> rows) {
        mListener.loadFinish(rows);
    }
}
