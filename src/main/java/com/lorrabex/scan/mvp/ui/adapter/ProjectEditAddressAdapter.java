/*
 * Lists POI search results from the AMap search library, with each row showing the item's title
 * and snippet. Taps are reported by adapter position to an optional listener.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lorrabex.scan.R;

import java.util.List;

/**
 * 地址搜索结果列表:POI名称和详细地址
 */
public class ProjectEditAddressAdapter extends RecyclerView.Adapter<ProjectEditAddressAdapter.PoiHolder> {
    /**
     * The caller's list object is held itself, so after changing it the caller has to notify the
     * adapter.
     */
    private List<PoiItem> mList;
    private OnItemClickListener mOnItemClickListener;

    public ProjectEditAddressAdapter(List<PoiItem> list) {
        this.mList = list;
    }

    /**
     * Can be set at any time. Taps made while it is null are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public PoiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PoiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_edit_address, parent, false));
    }

    @Override
    public void onBindViewHolder(PoiHolder holder, int position) {
        PoiItem poiItem = mList.get(position);
        holder.tvPoiTitle.setText(poiItem.getTitle());
        holder.tvPoiAddress.setText(poiItem.getSnippet());
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read at tap time, so it stays correct after inserts or removals.
                // It can be NO_POSITION (-1) while the row is being removed.
                mOnItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class PoiHolder extends RecyclerView.ViewHolder {
        TextView tvPoiTitle;
        TextView tvPoiAddress;

        PoiHolder(View itemView) {
            super(itemView);
            tvPoiTitle = itemView.findViewById(R.id.tv_poi_title);
            tvPoiAddress = itemView.findViewById(R.id.tv_poi_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
