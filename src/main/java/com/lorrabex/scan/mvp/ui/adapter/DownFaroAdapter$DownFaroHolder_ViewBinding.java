/*
 * Connects a DownFaroAdapter.DownFaroHolder to its row layout, using the same eight view ids as
 * the camera adapter's holder. The constructor finds each view in the source view, checks its type
 * and assigns it to the holder field: the file name, the Wi-Fi name, and the progress bars,
 * progress texts and finish labels for both download and upload. unbind() clears those fields and
 * the holder reference; calling it again afterwards throws IllegalStateException.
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

public class DownFaroAdapter$DownFaroHolder_ViewBinding implements Unbinder {
  private DownFaroAdapter.DownFaroHolder target;

  @UiThread
  public DownFaroAdapter$DownFaroHolder_ViewBinding(DownFaroAdapter.DownFaroHolder target,
      View source) {
    this.target = target;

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
    DownFaroAdapter.DownFaroHolder target = this.target;
    // A null target means unbind already ran, so the binding refuses to run twice.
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
