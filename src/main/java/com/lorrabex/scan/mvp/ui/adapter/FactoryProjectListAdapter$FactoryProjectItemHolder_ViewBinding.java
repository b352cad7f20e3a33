/*
 * Finds the five views of a project list item by id and stores them in the holder's fields. Each
 * lookup checks that the view exists and has the expected type. unbind sets those fields and the
 * stored target to null.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class FactoryProjectListAdapter$FactoryProjectItemHolder_ViewBinding implements Unbinder {
    private FactoryProjectListAdapter.FactoryProjectItemHolder target;

    @UiThread
    public FactoryProjectListAdapter$FactoryProjectItemHolder_ViewBinding(FactoryProjectListAdapter.FactoryProjectItemHolder target, View source) {
        this.target = target;

        target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.project_name, "field 'tvProjectName'", TextView.class);
        target.tvGps = Utils.findRequiredViewAsType(source, R.id.gps, "field 'tvGps'", TextView.class);
        target.btnPanoramaView = Utils.findRequiredViewAsType(source, R.id.btn_panorama_view, "field 'btnPanoramaView'", ImageView.class);
        target.btnPanoramaSharedCode = Utils.findRequiredViewAsType(source, R.id.btn_panorama_shared_code, "field 'btnPanoramaSharedCode'", ImageView.class);
        target.btnTakePhotoXhw = Utils.findRequiredViewAsType(source, R.id.btn_take_photo_xhw, "field 'btnTakePhotoXhw'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FactoryProjectListAdapter.FactoryProjectItemHolder target = this.target;
        // target also serves as the bound flag: once unbind has run it is null, so a second call
        // throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvProjectName = null;
        target.tvGps = null;
        target.btnPanoramaView = null;
        target.btnPanoramaSharedCode = null;
        target.btnTakePhotoXhw = null;
    }
}
