/*
 * Wires DeviceFragment's mRecycler field to the RecyclerView with id recycler inside the given
 * root view, and clears that field again in unbind.
 */
package com.jalnevo.mvp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

/**
 * ButterKnife 为 DeviceFragment 生成的绑定（构建中没有注解处理器，按生成代码的样子写出）。
 */
public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  @UiThread
  public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the layout has no R.id.recycler or that view is not a
    // RecyclerView, naming the field in the message.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding is unbound once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
