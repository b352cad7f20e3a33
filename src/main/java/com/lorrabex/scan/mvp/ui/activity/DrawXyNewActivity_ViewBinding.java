/*
 * Connects DrawXyNewActivity to its layout by looking up views under a root view and storing them
 * in the activity's fields. Clicks on the two toggles and the ok image are sent to the activity's
 * onClick. The constructor sets everything up in one pass and keeps the three clickable views so
 * unbind can detach their listeners. unbind may run only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.widget.CropPicView;

public class DrawXyNewActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A second unbind checks this and throws.
   */
  private DrawXyNewActivity target;

  /**
   * These three fields keep the clickable views only so unbind can remove their listeners.
   */
  private View view2131231220;

  private View view2131231189;

  private View view2131230850;

  @UiThread
  public DrawXyNewActivity_ViewBinding(DrawXyNewActivity target) {
    // Searches the whole window through the decor view. The activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DrawXyNewActivity_ViewBinding(final DrawXyNewActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes findRequiredViewAsType throw
    // IllegalStateException naming the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.pxText = Utils.findRequiredViewAsType(source, R.id.px_num, "field 'pxText'", TextView.class);
    target.whText = Utils.findRequiredViewAsType(source, R.id.wh_num, "field 'whText'", TextView.class);
    target.colorSpinner = Utils.findRequiredViewAsType(source, R.id.color_spinner, "field 'colorSpinner'", Spinner.class);
    target.pxSpinner = Utils.findRequiredViewAsType(source, R.id.px_spinner, "field 'pxSpinner'", Spinner.class);
    // Each toggle is both a field and a click source, so it is found once and cast, rather than
    // looked up twice.
    view = Utils.findRequiredView(source, R.id.ctv_drag_parent, "field 'ctvDragParent' and method 'onClick'");
    target.ctvDragParent = Utils.castView(view, R.id.ctv_drag_parent, "field 'ctvDragParent'", CheckedTextView.class);
    view2131231220 = view;
    // All three listeners call the same onClick with the clicked view, and onClick tells them
    // apart by the view's id. DebouncingOnClickListener suppresses rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ctv_cut_edge, "field 'ctvCutEdge' and method 'onClick'");
    target.ctvCutEdge = Utils.castView(view, R.id.ctv_cut_edge, "field 'ctvCutEdge'", CheckedTextView.class);
    view2131231189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCropPicView = Utils.findRequiredViewAsType(source, R.id.crop_pic_view, "field 'mCropPicView'", CropPicView.class);
    // ok_img needs no field. It is only kept here for its listener.
    view = Utils.findRequiredView(source, R.id.ok_img, "method 'onClick'");
    view2131230850 = view;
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
    DrawXyNewActivity target = this.target;
    // Fails on a second call instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.pxText = null;
    target.whText = null;
    target.colorSpinner = null;
    target.pxSpinner = null;
    target.ctvDragParent = null;
    target.ctvCutEdge = null;
    target.mCropPicView = null;

    // Listeners are removed so later taps no longer reach the released activity.
    view2131231220.setOnClickListener(null);
    view2131231220 = null;
    view2131231189.setOnClickListener(null);
    view2131231189 = null;
    view2131230850.setOnClickListener(null);
    view2131230850 = null;
  }
}
