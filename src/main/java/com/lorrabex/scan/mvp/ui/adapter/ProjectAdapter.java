/*
 * Lists projects with their name, location, creator, creation date and public flag. In check mode
 * each row shows a box whose state comes from the shared set of checked projects. That set is read
 * on every bind, and setCheckMode redraws all rows so the boxes appear or hide together.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.Project;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.utils.DateTimeUtil;

import java.util.List;
import java.util.Set;

/**
 * 工程列表：名称、地点、创建人、创建时间、是否公开；多选模式下显示勾选框
 */
public class ProjectAdapter extends DefaultAdapter<Project> {
    /**
     * Membership is decided by Project's equals and hashCode. This adapter only reads the set.
     */
    private final Set<Project> mChecked;
    private boolean mCheckMode;

    public ProjectAdapter(List<Project> list, Set<Project> checked) {
        super(list);
        this.mChecked = checked;
    }

    public void setCheckMode(boolean checkMode) {
        this.mCheckMode = checkMode;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder<Project> getHolder(View v, int viewType) {
        return new ProjectHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_project;
    }

    class ProjectHolder extends BaseHolder<Project> {
        private final TextView nameTv;
        private final TextView locationTv;
        private final TextView createTv;
        private final TextView publicTv;
        private final CheckBox checkBox;

        ProjectHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_project_name);
            locationTv = itemView.findViewById(R.id.tv_project_location);
            createTv = itemView.findViewById(R.id.tv_project_create);
            publicTv = itemView.findViewById(R.id.tv_project_public);
            checkBox = itemView.findViewById(R.id.cb_project);
        }

        @Override
        public void setData(Project data, int position) {
            nameTv.setText(data.getProjectName());
            locationTv.setText(data.getLocation());
            // A null create time shows an empty date. Otherwise the milliseconds are formatted as
            // a four-digit year, month and day separated by slashes.
            String time = data.getCreateTime() == null ? "" : DateTimeUtil.getTimeFromMillisecond(data.getCreateTime(), "yyyy/MM/dd");
            // The creator name and the formatted date fill the two arguments of the
            // project_create_info string.
            createTv.setText(itemView.getContext().getString(R.string.project_create_info, data.getCreateUserName(), time));
            // A null public flag counts as private.
            publicTv.setText(Boolean.TRUE.equals(data.getIsPublic()) ? R.string.project_public : R.string.project_private);
            checkBox.setVisibility(mCheckMode ? View.VISIBLE : View.GONE);
            // Set on every bind, even while the box is hidden, so a recycled row takes its check
            // state from the set and not from the row it showed before.
            checkBox.setChecked(mChecked.contains(data));
        }
    }
}
