/*
 * Connects RentingHouseActivity's annotated fields and its onClick to the views in the inflated
 * layout. The constructor finds each view by id in source, casts it, and stores it in the target's
 * fields. For each clickable id it attaches a listener that forwards to target.onClick. unbind
 * reverses every step: it nulls the target's fields, detaches the listeners and drops the stored
 * views, and it throws if called a second time.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class RentingHouseActivity_ViewBinding implements Unbinder {
  private RentingHouseActivity target;

  /**
   * Clickable views are kept here only so that unbind can remove their listeners later.
   */
  private View tvConfirmView;
  private View btnBackView;
  private View llHouseTypeView;
  private View llRentingTypeView;
  private View llOrientationView;
  private View llDecorationView;

  @UiThread
  public RentingHouseActivity_ViewBinding(RentingHouseActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RentingHouseActivity_ViewBinding(final RentingHouseActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is not in the layout, so a layout change that drops a
    // view fails at bind time.
    target.etMonthlyPrice = Utils.findRequiredViewAsType(source, R.id.et_monthly_price, "field 'etMonthlyPrice'", EditText.class);
    target.tvHouseType = Utils.findRequiredViewAsType(source, R.id.tv_house_type, "field 'tvHouseType'", TextView.class);
    target.tvRentingType = Utils.findRequiredViewAsType(source, R.id.tv_renting_type, "field 'tvRentingType'", TextView.class);
    target.tvOrientation = Utils.findRequiredViewAsType(source, R.id.tv_orientation, "field 'tvOrientation'", TextView.class);
    target.tvDecoration = Utils.findRequiredViewAsType(source, R.id.tv_decoration, "field 'tvDecoration'", TextView.class);
    // tv_confirm is both a field and a click target, so it is looked up once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    // The debouncing listener filters rapid repeat clicks before calling the activity, so a double
    // tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvMonthlyPriceUnit = Utils.findRequiredViewAsType(source, R.id.tv_monthly_price_unit, "field 'tvMonthlyPriceUnit'", TextView.class);
    // btn_back is only a click target, so no field is assigned for it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_house_type, "method 'onClick'");
    llHouseTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_renting_type, "method 'onClick'");
    llRentingTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_orientation, "method 'onClick'");
    llOrientationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_decoration, "method 'onClick'");
    llDecorationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RentingHouseActivity target = this.target;
    // The target field doubles as the bound flag, so a second unbind throws instead of acting on
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMonthlyPrice = null;
    target.tvHouseType = null;
    target.tvRentingType = null;
    target.tvOrientation = null;
    target.tvDecoration = null;
    target.tvConfirm = null;
    target.tvMonthlyPriceUnit = null;

    // Each listener is removed so that the views no longer hold anonymous classes that reference
    // the activity.
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    llHouseTypeView.setOnClickListener(null);
    llHouseTypeView = null;
    llRentingTypeView.setOnClickListener(null);
    llRentingTypeView = null;
    llOrientationView.setOnClickListener(null);
    llOrientationView = null;
    llDecorationView.setOnClickListener(null);
    llDecorationView = null;
  }
}
