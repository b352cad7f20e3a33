/*
 * Lists the scenes linked to a model, each with its name and a slave model uid line. Every row has
 * two click targets, the scene area and a delete button. Each one reports the row's current
 * position through a different listener method. Any editing or unlinking is left to the listener.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.retrofit.response.SceneBean;

import java.util.List;

/**
 * 模型的关联场景列表:点击场景修改场景名,点击删除解除关联
 */
public class SceneCorrelationAdapter extends RecyclerView.Adapter<SceneCorrelationAdapter.SceneHolder> {
    private List<SceneBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public SceneCorrelationAdapter(List<SceneBean> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public SceneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SceneHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_correlation, parent, false));
    }

    @Override
    public void onBindViewHolder(SceneHolder holder, int position) {
        SceneBean scene = mList.get(position);
        // toString() 即场景名
        holder.tvSceneName.setText(scene.toString());
        // The uid is inserted into a string resource that takes one format argument.
        holder.tvSlaveModelUid.setText(holder.itemView.getContext().getString(R.string.scene_slave_model_uid, scene.getSlaveModelUid()));
        // The scene area and the delete button each report separately, so a tap on delete is not
        // also a scene click.
        holder.llScene.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onSceneClick(holder.getAdapterPosition());
        });
        holder.btnDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onSceneDeleteClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class SceneHolder extends RecyclerView.ViewHolder {
        View llScene;
        TextView tvSceneName;
        TextView tvSlaveModelUid;
        View btnDelete;

        SceneHolder(View itemView) {
            super(itemView);
            llScene = itemView.findViewById(R.id.ll_scene);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            tvSlaveModelUid = itemView.findViewById(R.id.tv_slave_model_uid);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    public interface OnItemClickListener {
        void onSceneClick(int position);

        void onSceneDeleteClick(int position);
    }
}
