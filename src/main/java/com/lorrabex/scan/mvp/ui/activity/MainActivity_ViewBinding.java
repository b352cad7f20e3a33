/*
 * Connects MainActivity's @BindView fields and its @OnClick handler to the layout's views. The
 * constructor looks up each view by id, casts it to the field's type, and attaches debounced
 * listeners that call MainActivity.onClick. unbind reverses this by clearing the fields and
 * listeners and dropping the target; it may be called only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind detects the null and throws.
   */
  private MainActivity target;

  /**
   * Views that received click listeners, kept so that unbind can detach them.
   */
  private View allProjectClickView;
  private View searchTextClickView;
  private View addFabClickView;
  private View searchImgClickView;
  private View settingImgClickView;
  private View logoutImgClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description when an id is missing, so no bound field
    // is left null.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_all_project, "field 'tvAllProject' and method 'onClick'");
    target.tvAllProject = Utils.castView(view, R.id.tv_all_project, "field 'tvAllProject'", TextView.class);
    allProjectClickView = view;
    // The debouncing listener ignores rapid repeat clicks and passes the view to onClick, whose id
    // switch picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.search_text, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.search_text, "field 'tvSearch'", TextView.class);
    searchTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_fab, "field 'addFab' and method 'onClick'");
    target.addFab = Utils.castView(view, R.id.add_fab, "field 'addFab'", FloatingActionButton.class);
    addFabClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.user_name_text, "field 'userNameText'", TextView.class);
    target.userHeadImg = Utils.findRequiredViewAsType(source, R.id.user_head_img, "field 'userHeadImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.search_img, "field 'searchImg' and method 'onClick'");
    target.searchImg = Utils.castView(view, R.id.search_img, "field 'searchImg'", ImageView.class);
    searchImgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The settings and logout views have no field; they are looked up only to attach the click
    // listener.
    view = Utils.findRequiredView(source, R.id.seetting_img, "method 'onClick'");
    settingImgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_img, "method 'onClick'");
    logoutImgClickView = view;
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
    MainActivity target = this.target;
    // Guards against a second unbind, since target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvAllProject = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.tvSearch = null;
    target.addFab = null;
    target.userNameText = null;
    target.userHeadImg = null;
    target.searchImg = null;

    // Removing the listeners drops the views' references to the activity through the click
    // callbacks.
    allProjectClickView.setOnClickListener(null);
    allProjectClickView = null;
    searchTextClickView.setOnClickListener(null);
    searchTextClickView = null;
    addFabClickView.setOnClickListener(null);
    addFabClickView = null;
    searchImgClickView.setOnClickListener(null);
    searchImgClickView = null;
    settingImgClickView.setOnClickListener(null);
    settingImgClickView = null;
    logoutImgClickView.setOnClickListener(null);
    logoutImgClickView = null;
  }
}
