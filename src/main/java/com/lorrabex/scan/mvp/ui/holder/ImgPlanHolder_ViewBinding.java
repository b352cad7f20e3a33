/*
 * Connects an ImgPlanHolder to its image and custom check view by resource ID, and releases both
 * on unbind, which is allowed once.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.CheckView;

public class ImgPlanHolder_ViewBinding implements Unbinder {
  private ImgPlanHolder target;

  @UiThread
  public ImgPlanHolder_ViewBinding(ImgPlanHolder target, View source) {
    this.target = target;

    // Here img_name is cast to ImageView, so the item layout must place that ID on an image view,
    // not on a text view as CameraDownHolder's layout does.
    target.planImg = Utils.findRequiredViewAsType(source, R.id.img_name, "field 'planImg'", ImageView.class);
    target.mCheckView = Utils.findRequiredViewAsType(source, R.id.checkview, "field 'mCheckView'", CheckView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImgPlanHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planImg = null;
    target.mCheckView = null;
  }
}
