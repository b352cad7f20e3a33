/*
 * Lists categories with single selection, keeping the selected index in the adapter. A tap stores
 * the row's current position and redraws every row so only that one is marked selected. It then
 * tells the optional listener.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.CategoryEntity;

import java.util.List;

/**
 * 作品分类列表,点中的分类高亮显示
 */
public class ProjectEditCategoriesAdapter extends RecyclerView.Adapter<ProjectEditCategoriesAdapter.CategoryHolder> {
    private Context mContext;
    private List<CategoryEntity> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means nothing is selected, so no row is highlighted until the first tap. The value is an
     * index into mList, not a category.
     */
    private int mSelectedPosition = -1;

    public ProjectEditCategoriesAdapter(Context context, List<CategoryEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the context given at construction rather than the parent's context.
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_project_edit_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.tvCategory.setText(mList.get(position).getName());
        holder.tvCategory.setSelected(position == mSelectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Stored before notifyDataSetChanged so the rebind sees the new choice. The full
            // refresh is what clears the highlight on the previously selected row.
            mSelectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onCategoriesItemClick(mSelectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;

        CategoryHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tv_category);
        }
    }

    public interface OnItemClickListener {
        void onCategoriesItemClick(int position);
    }
}
