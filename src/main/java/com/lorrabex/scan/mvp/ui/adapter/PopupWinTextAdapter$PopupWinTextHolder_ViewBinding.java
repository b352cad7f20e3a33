/*
 * Binds a PopupWinTextAdapter holder's text view and layout from its item view by id, and clears
 * both on unbind.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class PopupWinTextAdapter$PopupWinTextHolder_ViewBinding implements Unbinder {
    private PopupWinTextAdapter.PopupWinTextHolder target;

    @UiThread
    public PopupWinTextAdapter$PopupWinTextHolder_ViewBinding(PopupWinTextAdapter.PopupWinTextHolder target, View source) {
        this.target = target;

        // Both lookups are required and fail at once, naming the field, if the id is missing or
        // holds another view type.
        target.tvText = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvText'", TextView.class);
        target.rlLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'rlLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PopupWinTextAdapter.PopupWinTextHolder target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvText = null;
        target.rlLayout = null;
    }
}
