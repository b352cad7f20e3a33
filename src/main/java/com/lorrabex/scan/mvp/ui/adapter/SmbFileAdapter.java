/*
 * Lists remote file entries through the base DefaultAdapter and reports the tapped entry to a
 * listener. The base class creates the rows from getLayoutId and getHolder, and its binding fills
 * them through FileHolder. This subclass only adds the row click.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.SmbFileEntity;
import com.lorrabex.scan.mvp.ui.holder.FileHolder;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

/**
 * 扫描仪共享目录的文件列表，点击一行下载该文件
 */
public class SmbFileAdapter extends DefaultAdapter<SmbFileEntity> {
    public interface FileClickListener {
        void fileClick(SmbFileEntity file);
    }

    private final FileClickListener mListener;

    public SmbFileAdapter(List<SmbFileEntity> infos, FileClickListener listener) {
        super(infos);
        // The listener is never null-checked when a row is tapped, so a non-null one must be
        // passed.
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseHolder<SmbFileEntity> holder, int position) {
        // super fills the row through FileHolder first, and only then is the click attached.
        super.onBindViewHolder(holder, position);
        SmbFileEntity file = mInfos.get(position);
        // The entity read at bind time is captured, and the listener gets that object rather than
        // an index.
        holder.itemView.setOnClickListener(v -> mListener.fileClick(file));
    }

    @Override
    public BaseHolder<SmbFileEntity> getHolder(View v, int viewType) {
        return new FileHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_smb_file;
    }
}
