/*
 * Binds a FaroEntity to a row: its original file name, and a finished or not-downloaded label from
 * getIsDownload.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.jess.arms.base.BaseHolder;

/**
 * 站点的一条 FARO 记录：文件名和是否已下载到手机
 */
public class FaroFileHolder extends BaseHolder<FaroEntity> {
    @BindView(R.id.iv_avatar)
    ImageView mAvater;
    @BindView(R.id.tv_file_name)
    TextView mFileName;
    @BindView(R.id.tv_file_type)
    TextView mFileType;

    public FaroFileHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(FaroEntity data, int position) {
        mFileName.setText(data.getOriginalFileName());
        // The download state is shown in the file-type view, with the text set on both branches
        // for recycled rows.
        mFileType.setText(data.getIsDownload() ? R.string.fls_down_finished : R.string.fls_not_downloaded);
    }
}
