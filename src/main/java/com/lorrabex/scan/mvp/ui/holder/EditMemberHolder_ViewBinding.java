/*
 * Connects an EditMemberHolder to its name text, checkbox and container layout, found by resource
 * ID in the item view, and unbind drops the three references once.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class EditMemberHolder_ViewBinding implements Unbinder {
  private EditMemberHolder target;

  @UiThread
  public EditMemberHolder_ViewBinding(EditMemberHolder target, View source) {
    this.target = target;

    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    // The layout must put this ID on a RelativeLayout or a subclass, because the view is cast to
    // that type before it is assigned.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMemberHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.nameTv = null;
    target.mCheckBox = null;
    target.mLayout = null;
  }
}
