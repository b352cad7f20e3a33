/*
 * Attaches the activity's toolbar, tab layout and pager fields from a view tree, and routes
 * toolbar and download-icon clicks to the activity's onClick. Clicks go through debouncing
 * listeners, so rapid repeated taps are collapsed. unbind clears the fields and listeners and may
 * run only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class LocationControlActivity_ViewBinding implements Unbinder {
  private LocationControlActivity target;

  private View toolbarView;

  private View downImgView;

  @UiThread
  public LocationControlActivity_ViewBinding(LocationControlActivity target) {
    // Without an explicit root view, lookups search the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationControlActivity_ViewBinding(final LocationControlActivity target, View source) {
    this.target = target;

    View view;
    // The toolbar is both a bound field and a click source, so it is looked up once and used for
    // both. A missing view fails at binding time.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar' and method 'onClick'");
    target.mToolbar = Utils.castView(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    toolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    // Only a click handler is attached here; no field keeps this view.
    view = Utils.findRequiredView(source, R.id.down_img, "method 'onClick'");
    downImgView = view;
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
    LocationControlActivity target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    toolbarView.setOnClickListener(null);
    toolbarView = null;
    downImgView.setOnClickListener(null);
    downImgView = null;
  }
}
