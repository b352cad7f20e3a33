/*
 * Connects a CameraHolder to its state and file-name text views by resource ID, and unbind later
 * drops both references so the holder no longer keeps the views.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class CameraHolder_ViewBinding implements Unbinder {
  private CameraHolder target;

  @UiThread
  public CameraHolder_ViewBinding(CameraHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the layout lacks the ID or holds a
    // view of another type.
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.tv_file_state, "field 'stateTv'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stateTv = null;
    target.mFileName = null;
  }
}
