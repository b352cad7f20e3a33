/*
 * Wires SecondHandHouseActivity to its layout. The constructor looks up thirteen views by id into
 * the activity's fields and attaches click listeners to eight views. Each listener forwards to the
 * activity's onClick, which tells the views apart by id. unbind reverses this once, clearing the
 * fields and detaching every listener; a second call throws.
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

public class SecondHandHouseActivity_ViewBinding implements Unbinder {
  private SecondHandHouseActivity target;

  /**
   * Each of these holds one view given a click listener in the constructor, kept so that unbind
   * can remove that listener.
   */
  private View view2131820731;

  private View view2131820989;

  private View view2131820993;

  private View view2131821026;

  private View view2131821028;

  private View view2131821030;

  private View view2131820995;

  private View view2131820997;

  @UiThread
  public SecondHandHouseActivity_ViewBinding(SecondHandHouseActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecondHandHouseActivity_ViewBinding(final SecondHandHouseActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws when the id is absent or the view has another
    // type. A layout mismatch therefore fails here rather than leaving a null field for later.
    target.etTotalPrice = Utils.findRequiredViewAsType(source, R.id.et_total_price, "field 'etTotalPrice'", EditText.class);
    target.tvTotalPriceUnit = Utils.findRequiredViewAsType(source, R.id.tv_total_price_unit, "field 'tvTotalPriceUnit'", TextView.class);
    target.etArea = Utils.findRequiredViewAsType(source, R.id.et_area, "field 'etArea'", EditText.class);
    target.tvAreaUnit = Utils.findRequiredViewAsType(source, R.id.tv_area_unit, "field 'tvAreaUnit'", TextView.class);
    target.tvHouseType = Utils.findRequiredViewAsType(source, R.id.tv_house_type, "field 'tvHouseType'", TextView.class);
    target.tvOrientation = Utils.findRequiredViewAsType(source, R.id.tv_orientation, "field 'tvOrientation'", TextView.class);
    target.tvFloor = Utils.findRequiredViewAsType(source, R.id.tv_floor, "field 'tvFloor'", TextView.class);
    target.tvPropertyRight = Utils.findRequiredViewAsType(source, R.id.tv_property_right, "field 'tvPropertyRight'", TextView.class);
    target.tvPropertyType = Utils.findRequiredViewAsType(source, R.id.tv_property_type, "field 'tvPropertyType'", TextView.class);
    target.tvDecoration = Utils.findRequiredViewAsType(source, R.id.tv_decoration, "field 'tvDecoration'", TextView.class);
    target.etPropertyAge = Utils.findRequiredViewAsType(source, R.id.et_property_age, "field 'etPropertyAge'", EditText.class);
    target.tvPropertyAgeUnit = Utils.findRequiredViewAsType(source, R.id.tv_property_age_unit, "field 'tvPropertyAgeUnit'", TextView.class);
    // tv_confirm is both a field and a click source, so one lookup feeds both castView and its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view2131820997 = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier click is still
    // being handled, then passes the view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_back is not a field; it is looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131820731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_house_type, "method 'onClick'");
    view2131820989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_orientation, "method 'onClick'");
    view2131820993 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_floor, "method 'onClick'");
    view2131821026 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_property_right, "method 'onClick'");
    view2131821028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_property_type, "method 'onClick'");
    view2131821030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_decoration, "method 'onClick'");
    view2131820995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondHandHouseActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the view references held by the activity.
    target.etTotalPrice = null;
    target.tvTotalPriceUnit = null;
    target.etArea = null;
    target.tvAreaUnit = null;
    target.tvHouseType = null;
    target.tvOrientation = null;
    target.tvFloor = null;
    target.tvPropertyRight = null;
    target.tvPropertyType = null;
    target.tvDecoration = null;
    target.etPropertyAge = null;
    target.tvPropertyAgeUnit = null;
    target.tvConfirm = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the activity through target.
    view2131820997.setOnClickListener(null);
    view2131820997 = null;
    view2131820731.setOnClickListener(null);
    view2131820731 = null;
    view2131820989.setOnClickListener(null);
    view2131820989 = null;
    view2131820993.setOnClickListener(null);
    view2131820993 = null;
    view2131821026.setOnClickListener(null);
    view2131821026 = null;
    view2131821028.setOnClickListener(null);
    view2131821028 = null;
    view2131821030.setOnClickListener(null);
    view2131821030 = null;
    view2131820995.setOnClickListener(null);
    view2131820995 = null;
  }
}
