/*
 * ButterKnife binding for CompositionOperationActivity: the constructor looks up five view fields
 * by id under the given root and attaches debouncing click listeners to six views, each forwarding
 * the clicked view to the activity's OnClick. unbind reverses this by clearing the activity's
 * fields and removing the listeners, and can run only once per binding.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class CompositionOperationActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private CompositionOperationActivity target;

    /**
     * The clickable views are kept only so that unbind can remove their listeners.
     */
    private View btnThetaView;
    private View btnProjectSettingView;
    private View btnTakePhotoView;
    private View btnImportPicturesView;
    private View btnUploadView;
    private View tvCompositeView;

    @UiThread
    public CompositionOperationActivity_ViewBinding(CompositionOperationActivity target) {
        // Uses the window's decor view as the root, so the activity's layout must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CompositionOperationActivity_ViewBinding(final CompositionOperationActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // mismatched layout fails at bind time rather than at first use.
        target.mMaterialRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_material, "field 'mMaterialRecyclerView'", RecyclerView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.tvThetaState = Utils.findRequiredViewAsType(source, R.id.tv_theta_state, "field 'tvThetaState'", TextView.class);
        View view;
        // btn_theta is both a field and a click target, so it is found once, cast for the field
        // and then given the listener.
        view = Utils.findRequiredView(source, R.id.btn_theta, "field 'btnTheta' and method 'OnClick'");
        target.btnTheta = Utils.castView(view, R.id.btn_theta, "field 'btnTheta'", ImageView.class);
        btnThetaView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap does not run OnClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'tvProjectName'", TextView.class);
        // The remaining five clickable views have no field; they only share the OnClick handler.
        view = Utils.findRequiredView(source, R.id.btn_project_setting, "method 'OnClick'");
        btnProjectSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_take_photo, "method 'OnClick'");
        btnTakePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_import_pictures, "method 'OnClick'");
        btnImportPicturesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_upload, "method 'OnClick'");
        btnUploadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_composite, "method 'OnClick'");
        tvCompositeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call throws IllegalStateException because target is already null.
        CompositionOperationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields and listeners drops the references between the views and the
        // activity.
        target.mMaterialRecyclerView = null;
        target.mRecyclerView = null;
        target.tvThetaState = null;
        target.btnTheta = null;
        target.tvProjectName = null;

        btnThetaView.setOnClickListener(null);
        btnThetaView = null;
        btnProjectSettingView.setOnClickListener(null);
        btnProjectSettingView = null;
        btnTakePhotoView.setOnClickListener(null);
        btnTakePhotoView = null;
        btnImportPicturesView.setOnClickListener(null);
        btnImportPicturesView = null;
        btnUploadView.setOnClickListener(null);
        btnUploadView = null;
        tvCompositeView.setOnClickListener(null);
        tvCompositeView = null;
    }
}
