/*
 * Binds CreateFactoryProjectActivity's views. The constructor looks up each required view by id
 * under a root view, casts it to its widget type and stores it in the activity's fields. It also
 * sends clicks on four views to the activity's single onClick(View) through debouncing listeners.
 * unbind() undoes all of this and may be called only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class CreateFactoryProjectActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null and uses that as its "already cleared"
   * marker.
   */
  private CreateFactoryProjectActivity target;

  /**
   * Each click view is kept here so unbind() can detach its listener, even when the activity has
   * no field for it.
   */
  private View viewBtnOk;

  private View viewBtnBack;

  private View viewLlProjectType;

  private View viewLlGps;

  @UiThread
  public CreateFactoryProjectActivity_ViewBinding(CreateFactoryProjectActivity target) {
    // With no root given, the window's decor view is used, so every id must be present anywhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateFactoryProjectActivity_ViewBinding(final CreateFactoryProjectActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted text only names the field in that error.
    target.etFactoryProjectName = Utils.findRequiredViewAsType(source, R.id.et_factory_project_name, "field 'etFactoryProjectName'", EditText.class);
    target.etImei = Utils.findRequiredViewAsType(source, R.id.et_imei, "field 'etImei'", EditText.class);
    target.tvGps = Utils.findRequiredViewAsType(source, R.id.tv_gps, "field 'tvGps'", TextView.class);
    // The OK button is looked up once as a plain View so that the same instance serves both as the
    // typed field and as the click source.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    // A DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvProjectType = Utils.findRequiredViewAsType(source, R.id.tv_project_type, "field 'tvProjectType'", TextView.class);
    target.llImei = Utils.findRequiredViewAsType(source, R.id.ll_imei, "field 'llImei'", LinearLayout.class);
    // The back button, the project-type row and the GPS row have no activity field. They are bound
    // only so their clicks reach onClick.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_project_type, "method 'onClick'");
    viewLlProjectType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_gps, "method 'onClick'");
    viewLlGps = view;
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
    CreateFactoryProjectActivity target = this.target;
    // A second unbind() throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding.
    target.etFactoryProjectName = null;
    target.etImei = null;
    target.tvGps = null;
    target.btnOk = null;
    target.tvProjectType = null;
    target.llImei = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewLlProjectType.setOnClickListener(null);
    viewLlProjectType = null;
    viewLlGps.setOnClickListener(null);
    viewLlGps = null;
  }
}
