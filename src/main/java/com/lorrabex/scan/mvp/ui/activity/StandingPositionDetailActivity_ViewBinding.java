/*
 * Connects StandingPositionDetailActivity's annotated fields and click handler to views in its
 * layout, and releases them again. The constructor looks up each required view by ID and assigns
 * the four fields. It routes clicks on the toolbar, the manual capture button and the THETA MAC
 * row to the activity's single onClick. unbind may run only once, and afterwards those fields are
 * null.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.widget.cardgallery.SpeedRecyclerView;

public class StandingPositionDetailActivity_ViewBinding implements Unbinder {
  private StandingPositionDetailActivity target;

  private View toolbarView;
  private View btnManualTakePicView;
  private View rlThetaMacView;

  @UiThread
  public StandingPositionDetailActivity_ViewBinding(StandingPositionDetailActivity target) {
    // Uses the window's decor view as the root, so the IDs are searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StandingPositionDetailActivity_ViewBinding(final StandingPositionDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent, and the message names the field and method. The
    // toolbar is both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar' and method 'onClick'");
    target.mToolbar = Utils.castView(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    toolbarView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has finished handling
    // the current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvThetaMac = Utils.findRequiredViewAsType(source, R.id.tv_theta_mac, "field 'mTvThetaMac'", TextView.class);
    target.mTvThetaState = Utils.findRequiredViewAsType(source, R.id.tv_theta_state, "field 'mTvThetaState'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", SpeedRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_manual_take_pic, "method 'onClick'");
    btnManualTakePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_theta_mac, "method 'onClick'");
    rlThetaMacView = view;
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
    StandingPositionDetailActivity target = this.target;
    // A second unbind throws, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTvThetaMac = null;
    target.mTvThetaState = null;
    target.mRecyclerView = null;

    // Listeners are removed so that the views no longer reference the activity.
    toolbarView.setOnClickListener(null);
    toolbarView = null;
    btnManualTakePicView.setOnClickListener(null);
    btnManualTakePicView = null;
    rlThetaMacView.setOnClickListener(null);
    rlThetaMacView = null;
  }
}
