/*
 * Binds the views of a camera-control screen to fields of TakePhoto2Activity and detaches them
 * again. The two-argument constructor looks up each view by resource ID in the given root, casts
 * it to the field's declared type and assigns it. The seven button views also get a click listener
 * that forwards every click to the activity's single OnClick method, which must tell the buttons
 * apart by the view it receives. unbind() reverses this once: it nulls the activity fields and
 * clears each listener through the view references kept in this object.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class TakePhoto2Activity_ViewBinding implements Unbinder {
    private TakePhoto2Activity target;
    /**
     * Kept only for the seven clickable views, so unbind() can still remove their listeners after
     * the activity's own fields are already null; the four display-only views need no such
     * reference.
     */
    private View btnConnectView;
    private View btnTakePhotoView;
    private View btnTempDeleteView;
    private View btnResetView;
    private View btnScanWifiView;
    private View btnCameraDeleteView;
    private View btnFinishedView;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs; otherwise the required lookups below fail.
     */
    @UiThread
    public TakePhoto2Activity_ViewBinding(TakePhoto2Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TakePhoto2Activity_ViewBinding(final TakePhoto2Activity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the ID is missing from the layout, and the description string
        // names the field and method in that error. castView then fails if the found view is not a
        // Button.
        view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'OnClick'");
        target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
        btnConnectView = view;
        // Passes the clicked view to target.OnClick. Because this is the binding library's
        // debouncing listener, it ignores repeat clicks that come too close together; the same
        // wiring repeats for each button below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.take_photo_btn, "field 'btnTakePhoto' and method 'OnClick'");
        target.btnTakePhoto = Utils.castView(view, R.id.take_photo_btn, "field 'btnTakePhoto'", Button.class);
        btnTakePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // These four views are only displayed, not clicked, so each is fetched and cast in one
        // call and no reference is kept here.
        target.tvCameraState = Utils.findRequiredViewAsType(source, R.id.tv_camera_state, "field 'tvCameraState'", TextView.class);
        target.mSelectorRecyclerView = Utils.findRequiredViewAsType(source, R.id.selectorRecyclerView, "field 'mSelectorRecyclerView'", RecyclerView.class);
        target.tvBatteryInfo = Utils.findRequiredViewAsType(source, R.id.tv_battery_info, "field 'tvBatteryInfo'", TextView.class);
        target.tvCapacityInfo = Utils.findRequiredViewAsType(source, R.id.tv_capacity_info, "field 'tvCapacityInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_temp_delete, "field 'btnTempDelete' and method 'OnClick'");
        target.btnTempDelete = Utils.castView(view, R.id.btn_temp_delete, "field 'btnTempDelete'", ImageButton.class);
        btnTempDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'OnClick'");
        target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", ImageButton.class);
        btnResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scan_wifi, "field 'btnScanWifi' and method 'OnClick'");
        // Bound as a TextView even though it is named as a button; any view type can take a click
        // listener.
        target.btnScanWifi = Utils.castView(view, R.id.btn_scan_wifi, "field 'btnScanWifi'", TextView.class);
        btnScanWifiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_camera_delete, "field 'btnCameraDelete' and method 'OnClick'");
        target.btnCameraDelete = Utils.castView(view, R.id.btn_camera_delete, "field 'btnCameraDelete'", ImageButton.class);
        btnCameraDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_finished, "field 'btnFinished' and method 'OnClick'");
        target.btnFinished = Utils.castView(view, R.id.btn_finished, "field 'btnFinished'", ImageButton.class);
        btnFinishedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        TakePhoto2Activity target = this.target;
        // A second unbind() call finds target null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnConnect = null;
        target.btnTakePhoto = null;
        target.tvCameraState = null;
        target.mSelectorRecyclerView = null;
        target.tvBatteryInfo = null;
        target.tvCapacityInfo = null;
        target.btnTempDelete = null;
        target.btnReset = null;
        target.btnScanWifi = null;
        target.btnCameraDelete = null;
        target.btnFinished = null;

        // The kept view references are still valid here, so each listener is detached before its
        // reference is dropped; doing it the other way round would throw a NullPointerException.
        btnConnectView.setOnClickListener(null);
        btnConnectView = null;
        btnTakePhotoView.setOnClickListener(null);
        btnTakePhotoView = null;
        btnTempDeleteView.setOnClickListener(null);
        btnTempDeleteView = null;
        btnResetView.setOnClickListener(null);
        btnResetView = null;
        btnScanWifiView.setOnClickListener(null);
        btnScanWifiView = null;
        btnCameraDeleteView.setOnClickListener(null);
        btnCameraDeleteView = null;
        btnFinishedView.setOnClickListener(null);
        btnFinishedView = null;
    }
}
