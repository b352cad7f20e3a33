/*
 * Fills GLPhotoActivity's three view fields by looking up ids under a source view.
 * findRequiredViewAsType throws if an id is missing or has the wrong type. unbind clears the
 * fields again.
 */
package com.jalnevo.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.GLPhotoView;

public class GLPhotoActivity_ViewBinding implements Unbinder {
  private GLPhotoActivity target;

  @UiThread
  public GLPhotoActivity_ViewBinding(GLPhotoActivity target) {
    // Searches the activity's whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GLPhotoActivity_ViewBinding(GLPhotoActivity target, View source) {
    this.target = target;

    target.mGLPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_image, "field 'mGLPhotoView'", GLPhotoView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.reTake = Utils.findRequiredViewAsType(source, R.id.tv_retake, "field 'reTake'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GLPhotoActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGLPhotoView = null;
    target.mToolbar = null;
    target.reTake = null;
  }
}
