/*
 * Connects a PopupWindowHolder to its item views. The constructor looks up three views in source
 * by id, casts them to the declared types and stores them in the holder's fields; a missing view
 * fails the lookup. unbind nulls those fields and forgets the holder, so a second call throws
 * IllegalStateException.
 */
package com.jalnevo.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.CheckView;

public class PopupWindowHolder_ViewBinding implements Unbinder {
  private PopupWindowHolder target;

  @UiThread
  public PopupWindowHolder_ViewBinding(PopupWindowHolder target, View source) {
    this.target = target;

    target.itemShow = Utils.findRequiredViewAsType(source, R.id.item_show, "field 'itemShow'", CheckView.class);
    // This id comes from the com.cjj.R resource class rather than the app's own R.
    target.text = Utils.findRequiredViewAsType(source, com.cjj.R.id.text, "field 'text'", TextView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PopupWindowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the already-cleared check.
    this.target = null;

    target.itemShow = null;
    target.text = null;
    target.mLayout = null;
  }
}
