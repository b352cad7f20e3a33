/*
 * Looks up PlanFaroStandActivity's annotated views in a root view. These are the picture view, the
 * canvas toggle, the toolbar, the looping list and the four direction buttons. Clicks on the
 * canvas, montage and add-picture views go to the activity's onClick. The one-argument constructor
 * uses the activity window's decor view as the root. unbind nulls each field and detaches the
 * click listeners, and it throws if called twice.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.FaroStandPictureView;
import com.lorrabex.scan.custom.RLoopRecyclerView;

public class PlanFaroStandActivity_ViewBinding implements Unbinder {
  private PlanFaroStandActivity target;

  private View canvasTvView;
  private View montageView;
  private View addPictureView;

  @UiThread
  public PlanFaroStandActivity_ViewBinding(PlanFaroStandActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlanFaroStandActivity_ViewBinding(final PlanFaroStandActivity target, View source) {
    this.target = target;

    View view;
    target.mCPView = Utils.findRequiredViewAsType(source, R.id.compositePictureView, "field 'mCPView'", FaroStandPictureView.class);
    // tv_canvas is both the canvasTv field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.tv_canvas, "field 'canvasTv' and method 'onClick'");
    target.canvasTv = Utils.castView(view, R.id.tv_canvas, "field 'canvasTv'", TextView.class);
    canvasTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLoopRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mLoopRecyclerView'", RLoopRecyclerView.class);
    // Montage and add-picture only need a click listener, so their views are kept here for unbind
    // and not stored in the activity.
    view = Utils.findRequiredView(source, R.id.tv_montage, "method 'onClick'");
    montageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_addPicture, "method 'onClick'");
    addPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The array order here (up, left, right, down) sets the indexes that buttonListen relies on.
    target.mButtons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.up_button, "field 'mButtons'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.left_button, "field 'mButtons'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.right_button, "field 'mButtons'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.down_button, "field 'mButtons'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanFaroStandActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCPView = null;
    target.canvasTv = null;
    target.mToolbar = null;
    target.mLoopRecyclerView = null;
    // The direction buttons get no click listener here, because the activity attaches touch
    // listeners itself, so only the array reference is cleared.
    target.mButtons = null;

    // Detaching the listeners drops their reference to the activity.
    canvasTvView.setOnClickListener(null);
    canvasTvView = null;
    montageView.setOnClickListener(null);
    montageView = null;
    addPictureView.setOnClickListener(null);
    addPictureView = null;
  }
}
