/*
 * Binds five views into SiteNewActivity's fields and routes taps on seven buttons to its
 * onViewClicked method. unbind may run only once: it clears the fields and the click listeners and
 * drops the target.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class SiteNewActivity_ViewBinding implements Unbinder {
    private static final int[] CLICK_IDS = {R.id.btn_add_stand, R.id.btn_album, R.id.btn_import_xy,
            R.id.btn_edit_project, R.id.btn_faro_stand, R.id.btn_ok, R.id.btn_cancel};
    private SiteNewActivity target;
    private View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public SiteNewActivity_ViewBinding(SiteNewActivity target) {
        // Uses the window's decor view as the root for looking up every view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SiteNewActivity_ViewBinding(final SiteNewActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the id is missing, using the given field description
        // in the message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.flDraw = Utils.findRequiredViewAsType(source, R.id.fl_draw, "field 'flDraw'", FrameLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
        target.llConfirm = Utils.findRequiredViewAsType(source, R.id.ll_confirm, "field 'llConfirm'", LinearLayout.class);
        target.llMenu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'llMenu'", LinearLayout.class);
        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
            // A debouncing listener, so a quick second tap does not call onViewClicked again.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
    }

    @CallSuper
    @Override
    public void unbind() {
        SiteNewActivity target = this.target;
        // Calling unbind a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.flDraw = null;
        target.tvEmpty = null;
        target.llConfirm = null;
        target.llMenu = null;
        // Removes the click listeners so the buttons stop calling the old activity.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
    }
}
