/*
 * Connects the address-editing activity to its layout through ButterKnife. The two-argument
 * constructor finds two EditText fields and two ImageView fields in the source view and assigns
 * them to the target. It attaches a debounced listener to four clickable views, and each listener
 * forwards the click to the target's onClick. Those four views are kept in this object's fields so
 * that unbind can detach their listeners later. unbind clears the target's view fields and works
 * only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class ProjectEditAddressCusActivity_ViewBinding implements Unbinder {
    private ProjectEditAddressCusActivity target;

    private View view2131820979;

    private View view2131820981;

    private View view2131820731;

    private View view2131820977;

    @UiThread
    public ProjectEditAddressCusActivity_ViewBinding(ProjectEditAddressCusActivity target) {
        // The window's decor view is the root of the whole activity layout, so every bound id can
        // be found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProjectEditAddressCusActivity_ViewBinding(final ProjectEditAddressCusActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception whose message uses the quoted description if
        // the id is missing or the view is of another type, so a layout change fails at bind time
        // rather than later.
        target.etPoi = Utils.findRequiredViewAsType(source, R.id.et_poi, "field 'etPoi'", EditText.class);
        target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
        // One lookup supplies both the field and the click target, which is why the description
        // string names the field and the method.
        view = Utils.findRequiredView(source, R.id.iv_poi_delete, "field 'btnPoiDelete' and method 'onClick'");
        target.btnPoiDelete = Utils.castView(view, R.id.iv_poi_delete, "field 'btnPoiDelete'", ImageView.class);
        view2131820979 = view;
        // ButterKnife's DebouncingOnClickListener drops a click that follows another before the
        // main thread re-enables clicks, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_address_delete, "field 'btnAddressDelete' and method 'onClick'");
        target.btnAddressDelete = Utils.castView(view, R.id.iv_address_delete, "field 'btnAddressDelete'", ImageView.class);
        view2131820981 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back button and finish text have no field on the activity, and their views are
        // stored here only so that unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        view2131820731 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_finish, "method 'onClick'");
        view2131820977 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ProjectEditAddressCusActivity target = this.target;
        // target is nulled just after this check, so a second unbind call always ends here with an
        // exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPoi = null;
        target.etAddress = null;
        target.btnPoiDelete = null;
        target.btnAddressDelete = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer reach the activity.
        view2131820979.setOnClickListener(null);
        view2131820979 = null;
        view2131820981.setOnClickListener(null);
        view2131820981 = null;
        view2131820731.setOnClickListener(null);
        view2131820731 = null;
        view2131820977.setOnClickListener(null);
        view2131820977 = null;
    }
}
