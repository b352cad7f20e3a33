/*
 * Wires a LocFaroFragment to its inflated layout: the constructor finds three status TextViews and
 * two RecyclerViews by id and stores them in the fragment's fields. It then attaches one debounced
 * click listener to each id in CLICK_IDS, and each listener forwards to the fragment's onClick.
 * unbind reverses this and may run only once, after which the fragment's view fields are null.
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

public class LocFaroFragment_ViewBinding implements Unbinder {
    /**
     * Both buttons share the fragment's single onClick, which tells them apart by the clicked
     * view. clickViews is sized from this array, so each found view has a slot to be unhooked in
     * unbind.
     */
    private static final int[] CLICK_IDS = {R.id.btn_connect_faro, R.id.btn_faro_refresh};
    private LocFaroFragment target;
    private View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public LocFaroFragment_ViewBinding(final LocFaroFragment target, View source) {
        this.target = target;
        target.mFaroState = Utils.findRequiredViewAsType(source, R.id.tv_faro_state, "field 'mFaroState'", TextView.class);
        target.mWifiState = Utils.findRequiredViewAsType(source, R.id.tv_wifi_state, "field 'mWifiState'", TextView.class);
        target.mNetState = Utils.findRequiredViewAsType(source, R.id.tv_net_state, "field 'mNetState'", TextView.class);
        target.mFileRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_faro_files, "field 'mFileRecycler'", RecyclerView.class);
        target.mRecordRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_faro_records, "field 'mRecordRecycler'", RecyclerView.class);
        for (int i = 0; i < CLICK_IDS.length; i++) {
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
        LocFaroFragment target = this.target;
        // A second unbind lands here, because target is cleared on the first call before the
        // fields are released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mFaroState = null;
        target.mWifiState = null;
        target.mNetState = null;
        target.mFileRecycler = null;
        target.mRecordRecycler = null;
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
    }
}
