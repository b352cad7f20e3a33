/*
 * Binds CameraFragment's views and click handlers by resource id, then releases them again in
 * unbind. The constructor looks up mCameraState and mRecyclerView and fails if either is missing.
 * Both buttons are routed to the fragment's onClick through Butter Knife's debouncing listener.
 * unbind clears the fields and listeners and may run only once.
 */
package com.lorrabex.scan.mvp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class CameraFragment_ViewBinding implements Unbinder {
    /**
     * Both ids go to the single onClick method, which tells them apart by view id.
     */
    private static final int[] CLICK_IDS = {R.id.btn_connect_camera, R.id.btn_camera_refresh};
    private CameraFragment target;
    private View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public CameraFragment_ViewBinding(final CameraFragment target, View source) {
        this.target = target;
        target.mCameraState = Utils.findRequiredViewAsType(source, R.id.tv_camera_state, "field 'mCameraState'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_camera, "field 'mRecyclerView'", RecyclerView.class);
        for (int i = 0; i < CLICK_IDS.length; i++) {
            // findRequiredView throws if the id is missing from the layout, and the message names
            // the method being bound.
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
    }

    @CallSuper
    @Override
    public void unbind() {
        CameraFragment target = this.target;
        // A second unbind throws, because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mCameraState = null;
        target.mRecyclerView = null;
        // The stored button views have their listeners removed, so they no longer hold the
        // fragment.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
    }
}
