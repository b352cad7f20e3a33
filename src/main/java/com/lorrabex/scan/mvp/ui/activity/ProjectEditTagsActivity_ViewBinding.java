/*
 * Connects the tag-editing activity to its layout through ButterKnife. The two-argument
 * constructor finds the three RecyclerViews and the housing-info row and assigns them to the
 * target. The housing-info row, the back button and the finish text each get a debounced listener
 * that forwards the click to the target's onClick, and those views are kept here for unbind.
 * unbind nulls the target's fields, detaches every listener and throws if it is called a second
 * time.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class ProjectEditTagsActivity_ViewBinding implements Unbinder {
    private ProjectEditTagsActivity target;

    private View view2131820984;

    private View view2131820731;

    private View view2131820977;

    @UiThread
    public ProjectEditTagsActivity_ViewBinding(ProjectEditTagsActivity target) {
        // Everything is looked up under the decor view, which holds the activity's whole content
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProjectEditTagsActivity_ViewBinding(final ProjectEditTagsActivity target, View source) {
        this.target = target;

        View view;
        target.mSelectedTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_tags_recyclerview, "field 'mSelectedTagsRecyclerView'", RecyclerView.class);
        target.mCategoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.categories_recyclerview, "field 'mCategoriesRecyclerView'", RecyclerView.class);
        target.mTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tags_recyclerview, "field 'mTagsRecyclerView'", RecyclerView.class);
        // The housing-info row is both a field and a click target, so a single lookup serves both
        // and its description names both for the failure message.
        view = Utils.findRequiredView(source, R.id.ll_housing_info, "field 'llHousingInfo' and method 'onClick'");
        target.llHousingInfo = Utils.castView(view, R.id.ll_housing_info, "field 'llHousingInfo'", LinearLayout.class);
        view2131820984 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back button and finish text are not fields on the activity, and their views are held
        // here only so that unbind can detach them.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        view2131820731 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_finish, "method 'onClick'");
        view2131820977 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ProjectEditTagsActivity target = this.target;
        // A second call always fails here, because target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSelectedTagsRecyclerView = null;
        target.mCategoriesRecyclerView = null;
        target.mTagsRecyclerView = null;
        target.llHousingInfo = null;

        // Detaching the listeners frees the captured target from views that may outlive it.
        view2131820984.setOnClickListener(null);
        view2131820984 = null;
        view2131820731.setOnClickListener(null);
        view2131820731 = null;
        view2131820977.setOnClickListener(null);
        view2131820977 = null;
    }
}
