/*
 * Binds ThetaMActivity's views for ButterKnife. The constructor looks up each required view under
 * the given root, stores it in the activity's fields, and attaches click listeners on delete_img
 * and all_choose_img that forward to clicks. unbind reverses this and may run only once.
 */
package com.jalnevo.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.CustomViewPager;

public class ThetaMActivity_ViewBinding implements Unbinder {
  private ThetaMActivity target;

  /**
   * Keeps the delete_img view so unbind can detach its listener.
   */
  private View view2131820964;

  /**
   * Keeps the all_choose_img view so unbind can detach its listener.
   */
  private View view2131821476;

  @UiThread
  public ThetaMActivity_ViewBinding(ThetaMActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThetaMActivity_ViewBinding(final ThetaMActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
    target.fabutton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fabutton'", FloatingActionButton.class);
    target.boomLayout = Utils.findRequiredViewAsType(source, R.id.boom_layout, "field 'boomLayout'", FrameLayout.class);
    target.fileNumText = Utils.findRequiredViewAsType(source, R.id.file_size_text, "field 'fileNumText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete_img, "method 'clicks'");
    view2131820964 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a rapid
    // double tap calls clicks once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_choose_img, "method 'clicks'");
    view2131821476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ThetaMActivity target = this.target;
    // A second unbind throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.fabutton = null;
    target.boomLayout = null;
    target.fileNumText = null;

    // Removing the listeners drops their references to the activity.
    view2131820964.setOnClickListener(null);
    view2131820964 = null;
    view2131821476.setOnClickListener(null);
    view2131821476 = null;
  }
}
