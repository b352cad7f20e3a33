/*
 * Lists camera photos with their download and upload progress, using the shared item_down_faro
 * layout. The base adapter's bind runs first. After it, each row gets the camera WiFi name and,
 * for photos not fully downloaded, a click that hands the entity to the resume listener.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

/**
 * 站点的相机照片：下载和上传进度；点一张未下载完的照片继续下载
 */
public class DownCameraAdapter extends DefaultAdapter<CameraEntity> {
    public interface ResumeListener {
        void resume(CameraEntity cameraEntity);
    }

    private final ResumeListener mListener;
    // 相机 WiFi 名
    private String wifiName = "";

    public DownCameraAdapter(List<CameraEntity> infos, ResumeListener listener) {
        super(infos);
        mListener = listener;
    }

    /**
     * Takes effect on the next bind. Rows already on screen are not redrawn.
     */
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    @Override
    public void onBindViewHolder(BaseHolder<CameraEntity> holder, int position) {
        super.onBindViewHolder(holder, position);
        ((DownFaroHolder) holder).wifiName.setText(wifiName);
        CameraEntity cameraEntity = mInfos.get(position);
        // Finished downloads get a null listener, which also clears any click left over from a
        // recycled row.
        holder.itemView.setOnClickListener(cameraEntity.getIsDownload() ? null : v -> mListener.resume(cameraEntity));
    }

    @Override
    public BaseHolder<CameraEntity> getHolder(View v, int viewType) {
        return new DownFaroHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_down_faro;
    }

    public static class DownFaroHolder extends BaseHolder<CameraEntity> {
        @BindView(R.id.down_tvProgress)
        TextView downStateTv;
        @BindView(R.id.up_tvProgress)
        TextView upStateTv;
        @BindView(R.id.name)
        TextView mFileName;
        @BindView(R.id.down_finish)
        TextView downFinish;
        @BindView(R.id.up_finish)
        TextView upFinish;
        @BindView(R.id.up_pbProgress)
        ProgressBar upProgress;
        @BindView(R.id.down_pbProgress)
        ProgressBar downProgress;
        @BindView(R.id.wifi_name)
        TextView wifiName;

        public DownFaroHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(CameraEntity data, int position) {
            mFileName.setText(data.getOriginalFileName());
            downProgress.setProgress(percent(data.getDownSize(), data.getAllDownSize()));
            downStateTv.setText(data.getDownSize() + " / " + data.getAllDownSize() + " B");
            downFinish.setVisibility(data.getIsDownload() ? View.VISIBLE : View.GONE);
            // A null total upload size means the upload has not begun, so the upload bar and text
            // are hidden.
            boolean uploading = data.getAllUpSize() != null;
            upProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);
            upStateTv.setVisibility(uploading ? View.VISIBLE : View.GONE);
            upFinish.setVisibility(data.getIsDataUpload() ? View.VISIBLE : View.GONE);
            if (uploading) {
                upProgress.setProgress(percent(data.getUpSize(), data.getAllUpSize()));
                upStateTv.setText(data.getUpSize() + " / " + data.getAllUpSize() + " B");
            }
        }

        /**
         * Gives a whole percent using long arithmetic, truncated: 512 of 2048 bytes gives 25. Null
         * sizes or a zero total give 0 instead of an unboxing or division error.
         */
        private static int percent(Long size, Long allSize) {
            return size == null || allSize == null || allSize == 0 ? 0 : (int) (size * 100 / allSize);
        }
    }
}
