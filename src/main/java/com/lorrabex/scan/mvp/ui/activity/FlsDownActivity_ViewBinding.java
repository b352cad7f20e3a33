/*
 * Butter Knife binding that stores four views from the layout into FlsDownActivity's fields and
 * nulls them again in unbind. It attaches no listeners; the activity sets its own.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class FlsDownActivity_ViewBinding implements Unbinder {
    private FlsDownActivity target;

    @UiThread
    public FlsDownActivity_ViewBinding(FlsDownActivity target) {
        // Searches the whole window from the decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlsDownActivity_ViewBinding(FlsDownActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mFaroState = Utils.findRequiredViewAsType(source, R.id.tv_faro_state, "field 'mFaroState'", TextView.class);
        target.mFlsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_fls, "field 'mFlsRecycler'", RecyclerView.class);
        target.mDownRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_fls_down, "field 'mDownRecycler'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FlsDownActivity target = this.target;
        // A second unbind throws, because target is null after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // After this the activity's view fields are null, so nothing may use them past unbind.
        target.mToolbar = null;
        target.mFaroState = null;
        target.mFlsRecycler = null;
        target.mDownRecycler = null;
    }
}
