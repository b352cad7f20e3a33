/*
 * Connects a FileHolder to its avatar, name, info and type views by resource ID, filling the
 * fields that FileHolder.setData writes to. unbind drops all four once.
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

public class FileHolder_ViewBinding implements Unbinder {
  private FileHolder target;

  @UiThread
  public FileHolder_ViewBinding(FileHolder target, View source) {
    this.target = target;

    // Binding must finish before setData runs, because setData uses the name, type and info fields
    // directly. A missing ID throws here with the quoted field name.
    target.mAvater = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mAvater'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileInfo = Utils.findRequiredViewAsType(source, R.id.tv_file_info, "field 'mFileInfo'", TextView.class);
    target.mFileType = Utils.findRequiredViewAsType(source, R.id.tv_file_type, "field 'mFileType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns a second unbind into the exception above.
    this.target = null;

    target.mAvater = null;
    target.mFileName = null;
    target.mFileInfo = null;
    target.mFileType = null;
  }
}
