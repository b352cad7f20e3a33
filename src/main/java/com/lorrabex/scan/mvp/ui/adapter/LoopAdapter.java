/*
 * Presents the selected members as an endless list. It reports Integer.MAX_VALUE items and maps
 * each position to a member by taking the remainder.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.User;

import java.util.List;
import java.util.Map;

/**
 * 已选成员的名字循环排列(用成员的站点颜色)，列表首尾相接
 */
public class LoopAdapter extends RecyclerView.Adapter<LoopAdapter.LoopHolder> {
    private final List<User> mUsers;
    private final Map<Long, Integer> mColors;

    public LoopAdapter(List<User> users, Map<Long, Integer> colors) {
        this.mUsers = users;
        this.mColors = colors;
    }

    /**
     * 中间且正好是第一个成员的位置
     */
    public int getMiddlePosition() {
        // Rounds the midpoint down to a multiple of the member count, so the result maps to index
        // 0. With 3 members, 1073741823 % 3 is 0, so the result stays 1073741823. With 4 members,
        // the remainder 3 is removed, giving 1073741820. An empty list gives 0.
        return mUsers.isEmpty() ? 0 : Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % mUsers.size();
    }

    @Override
    public LoopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loop_member, parent, false));
    }

    @Override
    public void onBindViewHolder(LoopHolder holder, int position) {
        User user = mUsers.get(position % mUsers.size());
        holder.nameTv.setText(user.getUserName());
        // A member with no entry in the color map keeps the view's current text color.
        Integer color = mColors.get(user.getId());
        if (color != null) {
            holder.nameTv.setTextColor(color);
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the list is empty, which also keeps onBindViewHolder from taking a remainder
        // by zero.
        return mUsers.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class LoopHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        LoopHolder(View itemView) {
            super(itemView);
            // The root of the inflated item layout has to be a TextView, or this cast fails.
            nameTv = (TextView) itemView;
        }
    }
}
