/*
 * Shows remote projects by model name and address, and passes taps on each row's pull icon to a
 * listener. Only that icon is made clickable, so taps elsewhere on the row report nothing. The
 * listener gets the tapped view and the row's position at the time of the tap.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.RemoteProjectBean;

import java.util.List;

/**
 * 云端项目列表,每行的拉取按钮把点击交给界面
 */
public class RemoteProjectListAdapter extends RecyclerView.Adapter<RemoteProjectListAdapter.RemoteProjectHolder> {
    private List<RemoteProjectBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public RemoteProjectListAdapter(List<RemoteProjectBean> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RemoteProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemoteProjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_project, parent, false));
    }

    @Override
    public void onBindViewHolder(RemoteProjectHolder holder, int position) {
        RemoteProjectBean bean = mList.get(position);
        holder.tvProjectName.setText(bean.getModelName());
        holder.tvAddress.setText(bean.getAddress());
        // The click is attached to ivPull rather than itemView, so only the icon starts an action.
        holder.ivPull.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at tap time, so the listener can index the same list
                // it passed in.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class RemoteProjectHolder extends RecyclerView.ViewHolder {
        TextView tvProjectName;
        TextView tvAddress;
        ImageView ivPull;

        RemoteProjectHolder(View itemView) {
            super(itemView);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            ivPull = itemView.findViewById(R.id.iv_pull);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
