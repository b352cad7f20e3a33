/*
 * Binds a CameraEntity to a list row through ButterKnife-bound views, showing its original file
 * name and a progress bar that stays visible until the entity is marked downloaded.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.jess.arms.base.BaseHolder;

/**
 * 站点的一张相机照片：文件名，下载完成前显示进度条
 */
public class CameraDownHolder extends BaseHolder<CameraEntity> {
    @BindView(R.id.img_view)
    ImageView mImageView;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.img_name)
    TextView mimgName;

    public CameraDownHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(CameraEntity data, int position) {
        mimgName.setText(data.getOriginalFileName());
        // Visibility is set on both branches, so a recycled row bound to a finished item hides a
        // bar left by an earlier item.
        mProgressBar.setVisibility(data.getIsDownload() ? View.GONE : View.VISIBLE);
    }
}
