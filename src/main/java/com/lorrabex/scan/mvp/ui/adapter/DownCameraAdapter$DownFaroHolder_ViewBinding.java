/*
 * Connects a DownCameraAdapter.DownFaroHolder to its row layout. The constructor finds each of
 * eight child views by id in the source view, checks its type and assigns it to the matching
 * holder field. The views are a file name, a Wi-Fi name, and separate progress bars, progress
 * texts and finish labels for download and upload. unbind() nulls those fields and drops the
 * holder reference, and it may run only once; a second call throws IllegalStateException.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class DownCameraAdapter$DownFaroHolder_ViewBinding implements Unbinder {
  private DownCameraAdapter.DownFaroHolder target;

  @UiThread
  public DownCameraAdapter$DownFaroHolder_ViewBinding(DownCameraAdapter.DownFaroHolder target,
      View source) {
    this.target = target;

    // The string given with each lookup names the field in the error raised when the view is
    // missing or has another type.
    target.downStateTv = Utils.findRequiredViewAsType(source, R.id.down_tvProgress, "field 'downStateTv'", TextView.class);
    target.upStateTv = Utils.findRequiredViewAsType(source, R.id.up_tvProgress, "field 'upStateTv'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mFileName'", TextView.class);
    target.downFinish = Utils.findRequiredViewAsType(source, R.id.down_finish, "field 'downFinish'", TextView.class);
    target.upFinish = Utils.findRequiredViewAsType(source, R.id.up_finish, "field 'upFinish'", TextView.class);
    target.upProgress = Utils.findRequiredViewAsType(source, R.id.up_pbProgress, "field 'upProgress'", ProgressBar.class);
    target.downProgress = Utils.findRequiredViewAsType(source, R.id.down_pbProgress, "field 'downProgress'", ProgressBar.class);
    target.wifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'wifiName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownCameraAdapter.DownFaroHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downStateTv = null;
    target.upStateTv = null;
    target.mFileName = null;
    target.downFinish = null;
    target.upFinish = null;
    target.upProgress = null;
    target.downProgress = null;
    target.wifiName = null;
  }
}
