/*
 * Supplies member grid rows to the base adapter. Each EditMemberHolder is built with the shared
 * set of checked user ids, the id-to-color map and the edit flag. The holder receives the caller's
 * set and map objects themselves, so changes the caller makes to them show on the next bind.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.User;
import com.lorrabex.scan.mvp.ui.holder.EditMemberHolder;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 成员格子：平时只列出已选成员，编辑成员时列出公司的全部工作人员供勾选
 */
public class EditMemberAdapter extends DefaultAdapter<User> {
    private final Set<Long> mChecked;
    private final Map<Long, Integer> mColors;
    private final boolean mEdit;

    public EditMemberAdapter(List<User> users, Set<Long> checked, Map<Long, Integer> colors, boolean edit) {
        super(users);
        this.mChecked = checked;
        this.mColors = colors;
        this.mEdit = edit;
    }

    @Override
    public BaseHolder<User> getHolder(View v, int viewType) {
        return new EditMemberHolder(v, mChecked, mColors, mEdit);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_edit_member;
    }
}
