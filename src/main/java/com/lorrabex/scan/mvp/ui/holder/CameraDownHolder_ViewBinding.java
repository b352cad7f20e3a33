/*
 * Connects a CameraDownHolder to its item views: the constructor finds an image, a progress bar
 * and a name text by resource ID and stores them in the holder's fields, and unbind releases them.
 * unbind can run only once.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class CameraDownHolder_ViewBinding implements Unbinder {
  private CameraDownHolder target;

  @UiThread
  public CameraDownHolder_ViewBinding(CameraDownHolder target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'mImageView'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mimgName = Utils.findRequiredViewAsType(source, R.id.img_name, "field 'mimgName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraDownHolder target = this.target;
    // Clearing target first means a second unbind throws here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mProgressBar = null;
    target.mimgName = null;
  }
}
