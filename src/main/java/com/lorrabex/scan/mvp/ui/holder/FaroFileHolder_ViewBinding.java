/*
 * Connects a FaroFileHolder to its avatar image and its file name and type texts by resource ID,
 * and unbind reverses this and rejects a repeated call.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class FaroFileHolder_ViewBinding implements Unbinder {
  private FaroFileHolder target;

  @UiThread
  public FaroFileHolder_ViewBinding(FaroFileHolder target, View source) {
    this.target = target;

    // The string argument only names the field in the error raised when the view is missing or has
    // the wrong type.
    target.mAvater = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mAvater'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileType = Utils.findRequiredViewAsType(source, R.id.tv_file_type, "field 'mFileType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroFileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvater = null;
    target.mFileName = null;
    target.mFileType = null;
  }
}
