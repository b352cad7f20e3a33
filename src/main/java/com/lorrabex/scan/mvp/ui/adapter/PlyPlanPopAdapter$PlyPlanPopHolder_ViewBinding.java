/*
 * Binds the five views of a PlyPlanPopAdapter holder from its item view by id, and clears them
 * again on unbind.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class PlyPlanPopAdapter$PlyPlanPopHolder_ViewBinding implements Unbinder {
    private PlyPlanPopAdapter.PlyPlanPopHolder target;

    @UiThread
    public PlyPlanPopAdapter$PlyPlanPopHolder_ViewBinding(PlyPlanPopAdapter.PlyPlanPopHolder target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type fails at once, with the
        // quoted field name in the message.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'imageView'", ImageView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_check, "field 'checkBox'", CheckBox.class);
        target.tvPicName = Utils.findRequiredViewAsType(source, R.id.tv_pic_name, "field 'tvPicName'", TextView.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'mFrameLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlyPlanPopAdapter.PlyPlanPopHolder target = this.target;
        // A second unbind throws, since target is nulled on the first call; the fields are then
        // set to null so the holder drops its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressBar = null;
        target.imageView = null;
        target.checkBox = null;
        target.tvPicName = null;
        target.mFrameLayout = null;
    }
}
