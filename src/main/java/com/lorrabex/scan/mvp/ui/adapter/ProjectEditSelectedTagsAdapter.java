/*
 * Shows the chosen tags behind one fixed header row and reports taps to a listener without
 * changing the list itself. Row 0 is always the header, and tag i of the list is drawn at adapter
 * position i + 1. Every click is turned back into either a header event or a tag index that does
 * not count the header. The caller owns the list, so it must update the list and notify the
 * adapter when a tag is removed.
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
 * 已选中的标签:第一项是添加自定义标签的头部,其后每项点击即移除该标签
 */
public class ProjectEditSelectedTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TAG = 1;

    private List<String> mList;
    private OnItemClickListener mOnItemClickListener;

    public ProjectEditSelectedTagsAdapter(List<String> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so an empty list still shows one row.
        return position == 0 ? TYPE_HEADER : TYPE_TAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so the header uses an empty anonymous subclass that binds
            // nothing.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_project_edit_selected_tag_header, parent, false)) {
            };
        }
        return new TagHolder(inflater.inflate(R.layout.item_project_edit_selected_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is shifted by one to skip the header: with list [A, B], position 2 shows B.
        if (holder instanceof TagHolder) {
            ((TagHolder) holder).tvTag.setText(mList.get(position - 1));
        }
        // The position is read at click time rather than bind time, so taps stay correct after
        // rows move. Position 2 is reported as onSelectedTagsItemClick(1).
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener == null) return;
            int pos = holder.getAdapterPosition();
            if (pos == 0) {
                mOnItemClickListener.onSelectedTagsHeaderClick();
            } else {
                mOnItemClickListener.onSelectedTagsItemClick(pos - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so [A, B] gives a count of 3.
        return mList.size() + 1;
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        TagHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    public interface OnItemClickListener {
        /**
         * @param position 在已选标签列表中的位置(不含头部)
         */
        void onSelectedTagsItemClick(int position);

        void onSelectedTagsHeaderClick();
    }
}
