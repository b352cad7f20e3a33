/*
 * Binds a User to a member cell, coloring the name from a shared color map and showing a checkbox
 * only in edit mode. The selection set comes from whoever creates the holder, so toggling a cell
 * changes that caller's set directly.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrabex.scan.greendao.entity.User;
import com.jess.arms.base.BaseHolder;

import java.util.Map;
import java.util.Set;

/**
 * 成员格子：名字用成员的站点颜色；编辑成员时显示勾选框，点一下勾选或取消
 */
public class EditMemberHolder extends BaseHolder<User> {
    TextView nameTv;
    CheckBox mCheckBox;
    RelativeLayout mLayout;
    private final Set<Long> mChecked;
    private final Map<Long, Integer> mColors;
    private final boolean mEdit;

    public EditMemberHolder(View itemView, Set<Long> checked, Map<Long, Integer> colors, boolean edit) {
        super(itemView);
        this.mChecked = checked;
        this.mColors = colors;
        this.mEdit = edit;
    }

    @Override
    public void setData(User data, int position) {
        nameTv.setText(data.getUserName());
        // Users with no entry in the map keep the view's current text color.
        Integer color = mColors.get(data.getId());
        if (color != null) {
            nameTv.setTextColor(color);
        }
        mCheckBox.setVisibility(mEdit ? View.VISIBLE : View.GONE);
        mCheckBox.setChecked(mChecked.contains(data.getId()));
        // Outside edit mode the listener is cleared, so a recycled cell does not keep toggling.
        // remove returns false when the id was absent, and the id is then added, so each click
        // flips the id in or out.
        mLayout.setOnClickListener(mEdit ? v -> {
            if (!mChecked.remove(data.getId())) {
                mChecked.add(data.getId());
            }
            mCheckBox.setChecked(mChecked.contains(data.getId()));
        } : null);
    }
}
