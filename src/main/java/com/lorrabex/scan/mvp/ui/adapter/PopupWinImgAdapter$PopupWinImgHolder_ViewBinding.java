/*
 * Binds a PopupWinImgAdapter holder's image view and layout from its item view by id, and clears
 * both on unbind.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class PopupWinImgAdapter$PopupWinImgHolder_ViewBinding implements Unbinder {
    private PopupWinImgAdapter.PopupWinImgHolder target;

    @UiThread
    public PopupWinImgAdapter$PopupWinImgHolder_ViewBinding(PopupWinImgAdapter.PopupWinImgHolder target, View source) {
        this.target = target;

        // Both lookups are required and fail at once, naming the field, if the id is missing or
        // holds another view type.
        target.tvImageShow = Utils.findRequiredViewAsType(source, R.id.image_show, "field 'tvImageShow'", ImageView.class);
        target.llLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'llLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PopupWinImgAdapter.PopupWinImgHolder target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvImageShow = null;
        target.llLayout = null;
    }
}
