/*
 * Lists projects with their cached photo count and space used, each with a checkbox for choosing
 * which to clear. Each Interactor holds the data for one row. Check changes are passed on as a
 * value and position, and the adapter never writes isChecked back. The listener therefore has to
 * update the model, or rebinding will restore the old state.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrabex.scan.R;

import java.util.List;
import java.util.Locale;

/**
 * 释放空间列表:每个项目缓存的照片数和占用空间,勾选的项目会被清理
 */
public class ReleaseSpaceListAdapter extends RecyclerView.Adapter<ReleaseSpaceListAdapter.ReleaseSpaceHolder> {
    private Activity mActivity;
    private List<Interactor> mList;
    private OnCheckedChangedListener mOnCheckedChangedListener;

    public ReleaseSpaceListAdapter(Activity activity, List<Interactor> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.mOnCheckedChangedListener = onCheckedChangedListener;
    }

    @Override
    public ReleaseSpaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the Activity given to the constructor rather than the parent's
        // context.
        return new ReleaseSpaceHolder(mActivity.getLayoutInflater().inflate(R.layout.item_release_space, parent, false));
    }

    @Override
    public void onBindViewHolder(ReleaseSpaceHolder holder, int position) {
        Interactor item = mList.get(position);
        holder.tvProjectName.setText(item.projectName);
        // The count gets a fixed unit suffix, so 12 becomes "12张".
        holder.tvImageCount.setText(String.format(Locale.CHINA, "%d张", item.imageCount));
        // spaceUsage is already text and only gets "MB" added, so "3.5" becomes "3.5MB".
        holder.tvSpaceUsage.setText(String.format("%sMB", item.spaceUsage));
        // 先去掉监听再设置状态,复用的行不会把旧状态回传
        holder.cbCheck.setOnCheckedChangeListener(null);
        // setChecked runs while no listener is attached, so binding a row never reports a change.
        holder.cbCheck.setChecked(item.isChecked);
        holder.cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnCheckedChangedListener != null) {
                // The position is read when the check changes, so it matches the row's current
                // place in the list.
                mOnCheckedChangedListener.onCheckedChanged(isChecked, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ReleaseSpaceHolder extends RecyclerView.ViewHolder {
        TextView tvProjectName;
        TextView tvImageCount;
        TextView tvSpaceUsage;
        CheckBox cbCheck;

        ReleaseSpaceHolder(View itemView) {
            super(itemView);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvImageCount = itemView.findViewById(R.id.tv_image_count);
            tvSpaceUsage = itemView.findViewById(R.id.tv_space_usage);
            cbCheck = itemView.findViewById(R.id.cb_check);
        }
    }

    /**
     * One project row. Only projectName, imageCount, spaceUsage and isChecked are read here.
     */
    public static class Interactor {
        public String floderName;
        public String projectUid;
        public String projectName;
        public int imageCount;
        public String spaceUsage;
        public boolean isChecked;
        public String thetaFolderPath;
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked, int position);
    }
}
