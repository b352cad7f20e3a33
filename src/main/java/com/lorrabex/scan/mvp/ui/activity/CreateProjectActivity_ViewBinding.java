/*
 * Binds CreateProjectActivity's views. The constructor finds each required view by id under a root
 * view, casts it and stores it in the matching activity field. It also routes clicks on the
 * location label, the OK button, the cancel button and the edit-member view to the activity's
 * onClick(View), which switches on the view id. unbind() clears those fields and detaches the
 * listeners, and throws if called a second time.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.RLoopRecyclerView;

public class CreateProjectActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which uses the null to detect a repeated call.
   */
  private CreateProjectActivity target;

  /**
   * The four click sources are kept only so unbind() can remove their listeners.
   */
  private View viewTvLocation;

  private View viewOkButton;

  private View viewCancelButton;

  private View viewEditMember;

  @UiThread
  public CreateProjectActivity_ViewBinding(CreateProjectActivity target) {
    // Uses the window's decor view as the root, so lookups cover the activity's whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateProjectActivity_ViewBinding(final CreateProjectActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing or has the wrong widget type. The quoted name
    // appears only in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.projectNameEdit = Utils.findRequiredViewAsType(source, R.id.et_project_name, "field 'projectNameEdit'", EditText.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeText'", TextView.class);
    // The location label is both a field and a click source. It is fetched once untyped and then
    // cast, so both uses share one view.
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'tvLocation' and method 'onClick'");
    target.tvLocation = Utils.castView(view, R.id.tv_location, "field 'tvLocation'", TextView.class);
    viewTvLocation = view;
    // Debouncing drops a second tap that arrives before the first is handled, which keeps onClick
    // from running twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitch'", Switch.class);
    target.companyTv = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyTv'", TextView.class);
    target.memberRecycler = Utils.findRequiredViewAsType(source, R.id.member_recycler, "field 'memberRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okBtn' and method 'onClick'");
    target.okBtn = Utils.castView(view, R.id.ok_button, "field 'okBtn'", Button.class);
    viewOkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancleBtn' and method 'onClick'");
    target.cancleBtn = Utils.castView(view, R.id.cancel_button, "field 'cancleBtn'", Button.class);
    viewCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loopRecycler = Utils.findRequiredViewAsType(source, R.id.loop_recycler, "field 'loopRecycler'", RLoopRecyclerView.class);
    target.createNameTv = Utils.findRequiredViewAsType(source, R.id.create_name, "field 'createNameTv'", TextView.class);
    // The edit-member view has no activity field. It is bound only for its click.
    view = Utils.findRequiredView(source, R.id.edit_member, "method 'onClick'");
    viewEditMember = view;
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
    CreateProjectActivity target = this.target;
    // Throws on a repeated unbind rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds views after unbinding.
    target.mToolbar = null;
    target.projectNameEdit = null;
    target.timeText = null;
    target.tvLocation = null;
    target.mSwitch = null;
    target.companyTv = null;
    target.memberRecycler = null;
    target.okBtn = null;
    target.cancleBtn = null;
    target.loopRecycler = null;
    target.createNameTv = null;

    // Removes each listener before dropping the reference, so the views stop calling into the
    // activity.
    viewTvLocation.setOnClickListener(null);
    viewTvLocation = null;
    viewOkButton.setOnClickListener(null);
    viewOkButton = null;
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;
    viewEditMember.setOnClickListener(null);
    viewEditMember = null;
  }
}
