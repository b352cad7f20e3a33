/*
 * Binds the download screen's views to fields of a ProjectDownloadActivity and routes back-button
 * clicks to its onClick. The constructor looks up and assigns every view; unbind drops those
 * references and the listener, and may run only once.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ProjectDownloadActivity_ViewBinding implements Unbinder {
  private ProjectDownloadActivity target;

  /**
   * Kept apart from the target's field so unbind can still detach the listener after the target
   * reference has been cleared.
   */
  private View btnBackView;

  @UiThread
  public ProjectDownloadActivity_ViewBinding(ProjectDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectDownloadActivity_ViewBinding(final ProjectDownloadActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup: if the id is missing, it fails here with this description naming the
    // field and method, rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // The debouncing listener ignores repeated clicks until the main thread's next pass, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tvWifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi, "field 'tvWifi'", TextView.class);
    target.llWifi = Utils.findRequiredViewAsType(source, R.id.ll_wifi, "field 'llWifi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectDownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.mRecyclerView = null;
    target.refreshLayout = null;
    target.tvWifi = null;
    target.llWifi = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
