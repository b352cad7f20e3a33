/*
 * Lists files fetched from the scanner in the item_down_faro layout, showing only their download
 * state. A finished file shows its size and a full bar. An unfinished file shows downloading while
 * the scanner is connected and failed otherwise.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

/**
 * 从扫描仪下载的 fls 文件及其下载状态
 */
public class DownFaroAdapter extends DefaultAdapter<FaroFile> {

    public DownFaroAdapter(List<FaroFile> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<FaroFile> getHolder(View v, int viewType) {
        return new DownFaroHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_down_faro;
    }

    public static class DownFaroHolder extends BaseHolder<FaroFile> {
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
        public void setData(FaroFile data, int position) {
            mFileName.setText(data.fileName);
            // Every row shows the same scanner IP, which is read from the device singleton on each
            // bind.
            wifiName.setText(DeviceUtils.getInstance().getFaroDevice().ip);
            // No partial progress is kept for these files, so the bar is either empty or full.
            downProgress.setProgress(data.isDownload ? 100 : 0);
            downFinish.setVisibility(data.isDownload ? View.VISIBLE : View.GONE);
            if (data.isDownload) {
                downStateTv.setText(data.fileSize + " B");
            } else if (DeviceStateManager.getInstance().isFaroConnected()) {
                downStateTv.setText(R.string.fls_downloading);
            } else {
                downStateTv.setText(R.string.fls_down_failed);
            }
        }
    }
}
