/*
 * Lists the tags of one category and flips a tag's checked state each time its row is tapped. The
 * flag is written into the caller's own TagEntity objects, so the caller sees the new state
 * without any copy being made. After each toggle the row is rebound to show the new state, and the
 * listener then gets the position and the new value.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.R;

import java.util.List;

/**
 * 某分类下的标签,点击切换选中状态
 */
public class ProjectEditTagsAdapter extends RecyclerView.Adapter<ProjectEditTagsAdapter.TagHolder> {
    private List<TagEntity> mList;
    private OnItemClickListener mOnItemClickListener;

    public ProjectEditTagsAdapter(List<TagEntity> list) {
        this.mList = list;
    }

    /**
     * Only the list reference is swapped here, so the caller must call notifyDataSetChanged for
     * the rows to change.
     */
    public void setData(List<TagEntity> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_edit_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        TagEntity entity = mList.get(position);
        holder.tvTag.setText(entity.name);
        // The checked state is shown through the view's selected state, which its layout can
        // style.
        holder.tvTag.setSelected(entity.isChecked);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            TagEntity tag = mList.get(pos);
            // The shared entity is changed in place before notifyItemChanged rebinds the row, so
            // the redraw reads the new value.
            tag.isChecked = !tag.isChecked;
            notifyItemChanged(pos);
            if (mOnItemClickListener != null) {
                // The listener gets the value after the toggle, so a tap on an unchecked tag
                // reports true.
                mOnItemClickListener.onTagsItemClick(pos, tag.isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        TagHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * A mutable row model that holds the tag text and its checked flag, and this adapter writes
     * that flag directly.
     */
    public static class TagEntity {
        public String name;
        public boolean isChecked;

        public TagEntity(String name, boolean isChecked) {
            this.name = name;
            this.isChecked = isChecked;
        }
    }

    public interface OnItemClickListener {
        void onTagsItemClick(int position, boolean isChecked);
    }
}
