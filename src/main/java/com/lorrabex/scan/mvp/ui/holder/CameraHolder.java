/*
 * Binds a FaroFile to a row: its file name, and a finished or not-downloaded label chosen from the
 * isDownload flag.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.jess.arms.base.BaseHolder;

/**
 * 相机上的一张照片：文件名和是否已下载到站点
 */
public class CameraHolder extends BaseHolder<FaroFile> {
    @BindView(R.id.tv_file_state)
    TextView stateTv;
    @BindView(R.id.tv_file_name)
    TextView mFileName;

    public CameraHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(FaroFile data, int position) {
        mFileName.setText(data.fileName);
        // Both branches set the text, so a recycled row never keeps the previous item's state.
        stateTv.setText(data.isDownload ? R.string.fls_down_finished : R.string.fls_not_downloaded);
    }
}
