/*
 * Connects TakeSettingActivity's annotated view fields and its clicks handler to the views in a
 * root view, and undoes this in unbind. The constructor looks up each required view by id, assigns
 * it to the activity's field and routes taps on both layout views to clicks. The layout views are
 * kept so that unbind can remove their listeners. unbind also nulls the activity's fields, and a
 * second call throws.
 */
package com.jalnevo.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class TakeSettingActivity_ViewBinding implements Unbinder {
  private TakeSettingActivity target;

  private View mediaSizeLayoutView;
  private View mediaTypeLayoutView;

  @UiThread
  public TakeSettingActivity_ViewBinding(TakeSettingActivity target) {
    // Uses the window's decor view as the root in which every id is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakeSettingActivity_ViewBinding(final TakeSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type; the
    // quoted field name goes into that message.
    target.residualText = Utils.findRequiredViewAsType(source, R.id.residual_num_text, "field 'residualText'", TextView.class);
    target.batteryPowerImg = Utils.findRequiredViewAsType(source, R.id.battery_power_img, "field 'batteryPowerImg'", ImageView.class);
    target.mediaTypeText = Utils.findRequiredViewAsType(source, R.id.media_type_text, "field 'mediaTypeText'", TextView.class);
    target.mediaSizeText = Utils.findRequiredViewAsType(source, R.id.media_size_text, "field 'mediaSizeText'", TextView.class);
    target.levelTv = Utils.findRequiredViewAsType(source, R.id.level, "field 'levelTv'", TextView.class);
    target.switchCameraPreview = Utils.findRequiredViewAsType(source, R.id.switch_camera_preview, "field 'switchCameraPreview'", Switch.class);
    // Both layouts call the same clicks method, which tells them apart by view id; the debouncing
    // listener drops rapid repeated taps.
    view = Utils.findRequiredView(source, R.id.media_size_layout, "method 'clicks'");
    // Kept so that unbind can detach the click listener later.
    mediaSizeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_type_layout, "method 'clicks'");
    mediaTypeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakeSettingActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view references so that it no longer holds the views after unbinding.
    target.residualText = null;
    target.batteryPowerImg = null;
    target.mediaTypeText = null;
    target.mediaSizeText = null;
    target.levelTv = null;
    target.switchCameraPreview = null;

    mediaSizeLayoutView.setOnClickListener(null);
    mediaSizeLayoutView = null;
    mediaTypeLayoutView.setOnClickListener(null);
    mediaTypeLayoutView = null;
  }
}
