/*
 * Looks up PictureSelectorActivity's annotated view fields in a root view and sends clicks on the
 * OK, cancel and auto-select buttons to its OnClick method. The one-argument constructor uses the
 * activity window's decor view as the root. Each listener is a DebouncingOnClickListener. unbind
 * clears the fields and detaches every listener.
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

public class PictureSelectorActivity_ViewBinding implements Unbinder {
  private PictureSelectorActivity target;

  private View btnOkView;
  private View btnCancelView;
  private View btnAutoSelectView;

  @UiThread
  public PictureSelectorActivity_ViewBinding(PictureSelectorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PictureSelectorActivity_ViewBinding(final PictureSelectorActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mSelectorRecyclerView = Utils.findRequiredViewAsType(source, R.id.selectorRecyclerView, "field 'mSelectorRecyclerView'", RecyclerView.class);
    target.llAutoSelect = Utils.findRequiredViewAsType(source, R.id.ll_auto_select, "field 'llAutoSelect'", LinearLayout.class);
    // btn_ok is both a field and a click target, so it is looked up once, cast into the field, and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'OnClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", ImageView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Cancel and auto-select have no field in the activity; their views are kept here only so
    // unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'OnClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_auto_select, "method 'OnClick'");
    btnAutoSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureSelectorActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.mSelectorRecyclerView = null;
    target.llAutoSelect = null;
    target.btnOk = null;

    // Detaching the listeners drops the anonymous classes' reference to the activity.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnAutoSelectView.setOnClickListener(null);
    btnAutoSelectView = null;
  }
}
