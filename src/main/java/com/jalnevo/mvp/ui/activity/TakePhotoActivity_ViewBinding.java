/*
 * Assigns TakePhotoActivity's fields from views found by id under a source view, and sends taps on
 * eleven of those views to the activity's single clicks(View) method. Each view that gets a
 * listener is also kept in a private field so unbind can detach it later. Every lookup is
 * required, so a layout missing any id throws during binding. unbind may run only once; it nulls
 * both the activity's fields and these kept references.
 */
package com.jalnevo.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MJpegView;

public class TakePhotoActivity_ViewBinding implements Unbinder {
  private TakePhotoActivity target;

  /**
   * Handles to the views that got click listeners. The seven row containers have no field on the
   * activity, so these are the only references unbind has to them.
   */
  private View takePhotoBtnView;
  private View settingView;
  private View btnStopCountView;
  private View tvHeightView;
  private View llFilterModeView;
  private View llExposureView;
  private View llSelfTimerView;
  private View llWhiteBalanceView;
  private View llIsoView;
  private View llShutterSpeedView;
  private View llApertureView;

  @UiThread
  public TakePhotoActivity_ViewBinding(TakePhotoActivity target) {
    // Looks up ids across the activity's whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoActivity_ViewBinding(final TakePhotoActivity target, View source) {
    this.target = target;

    // A reusable slot. Each clickable lookup needs the raw View for its listener and for the kept
    // field, and also a typed cast for the activity field.
    View view;
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.mJpegView = Utils.findRequiredViewAsType(source, R.id.mjpeg_view, "field 'mJpegView'", MJpegView.class);
    // The description names both the field and the method, so an error message for a missing id
    // points at both. castView then checks the type separately.
    view = Utils.findRequiredView(source, R.id.take_photo_btn, "field 'takePhotoBtn' and method 'clicks'");
    target.takePhotoBtn = Utils.castView(view, R.id.take_photo_btn, "field 'takePhotoBtn'", Button.class);
    takePhotoBtnView = view;
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap on the shutter button reaches clicks only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound click goes to the same clicks method, which has to tell the views apart
        // using p0, for example by its id.
        target.clicks(p0);
      }
    });
    // Looked up for the field only; this view gets no listener.
    target.autoCheck = Utils.findRequiredViewAsType(source, R.id.auto_check, "field 'autoCheck'", CheckedTextView.class);
    view = Utils.findRequiredView(source, R.id.menu_setting, "field 'setting' and method 'clicks'");
    target.setting = Utils.castView(view, R.id.menu_setting, "field 'setting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // The countdown overlay, its number text and its stop button are bound in a row. Only the stop
    // button receives clicks.
    target.countDownPageLayout = Utils.findRequiredViewAsType(source, R.id.count_down_page, "field 'countDownPageLayout'", RelativeLayout.class);
    target.countDownNumberText = Utils.findRequiredViewAsType(source, R.id.tv_count_down_number, "field 'countDownNumberText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_stop_count, "field 'btnStopCount' and method 'clicks'");
    target.btnStopCount = Utils.castView(view, R.id.btn_stop_count, "field 'btnStopCount'", Button.class);
    btnStopCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // The top and bottom panels are bound only as RelativeLayout fields, with no listeners.
    target.rlPanelBottomMainMenu = Utils.findRequiredViewAsType(source, R.id.rl_panel_bottom_main_menu, "field 'rlPanelBottomMainMenu'", RelativeLayout.class);
    target.rlPanelBottomHeightMenu = Utils.findRequiredViewAsType(source, R.id.rl_panel_bottom_height_menu, "field 'rlPanelBottomHeightMenu'", RelativeLayout.class);
    target.rlPanelTopAutoMenu = Utils.findRequiredViewAsType(source, R.id.rl_panel_top_auto_menu, "field 'rlPanelTopAutoMenu'", RelativeLayout.class);
    target.rlPanelTopManualMenu = Utils.findRequiredViewAsType(source, R.id.rl_panel_top_manual_menu, "field 'rlPanelTopManualMenu'", RelativeLayout.class);
    target.rlPanelTop = Utils.findRequiredViewAsType(source, R.id.rl_panel_top, "field 'rlPanelTop'", RelativeLayout.class);
    // The three height choices are plain fields. Only tvHeight, bound below, forwards clicks.
    target.ctvHeightIndoor = Utils.findRequiredViewAsType(source, R.id.tv_height_indoor, "field 'ctvHeightIndoor'", CheckedTextView.class);
    target.ctvHeightOutdoor = Utils.findRequiredViewAsType(source, R.id.tv_height_outdoor, "field 'ctvHeightOutdoor'", CheckedTextView.class);
    target.ctvHeightCustom = Utils.findRequiredViewAsType(source, R.id.tv_height_custom, "field 'ctvHeightCustom'", CheckedTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_height, "field 'tvHeight' and method 'clicks'");
    target.tvHeight = Utils.castView(view, R.id.tv_height, "field 'tvHeight'", TextView.class);
    tvHeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // Value labels for the seven settings. Taps land on the matching row containers bound further
    // down, not on these labels.
    target.tvFilterMode = Utils.findRequiredViewAsType(source, R.id.tv_filter_mode, "field 'tvFilterMode'", TextView.class);
    target.tvExposure = Utils.findRequiredViewAsType(source, R.id.tv_exposure, "field 'tvExposure'", TextView.class);
    target.tvSelfTimer = Utils.findRequiredViewAsType(source, R.id.tv_self_timer, "field 'tvSelfTimer'", TextView.class);
    target.tvWhiteBalance = Utils.findRequiredViewAsType(source, R.id.tv_white_balance, "field 'tvWhiteBalance'", TextView.class);
    target.tvIso = Utils.findRequiredViewAsType(source, R.id.tv_iso, "field 'tvIso'", TextView.class);
    target.tvShutterSpeed = Utils.findRequiredViewAsType(source, R.id.tv_shutter_speed, "field 'tvShutterSpeed'", TextView.class);
    target.tvAperture = Utils.findRequiredViewAsType(source, R.id.tv_aperture, "field 'tvAperture'", TextView.class);
    // Title toggles for the same seven settings, bound as CheckedTextView so the activity can set
    // their checked state.
    target.ctvFilterModeTitle = Utils.findRequiredViewAsType(source, R.id.ctv_filter_mode_title, "field 'ctvFilterModeTitle'", CheckedTextView.class);
    target.ctvExposureTitle = Utils.findRequiredViewAsType(source, R.id.ctv_exposure_title, "field 'ctvExposureTitle'", CheckedTextView.class);
    target.ctvSelfTimerTitle = Utils.findRequiredViewAsType(source, R.id.ctv_self_timer_title, "field 'ctvSelfTimerTitle'", CheckedTextView.class);
    target.ctvWhiteBlanceTitle = Utils.findRequiredViewAsType(source, R.id.ctv_white_balance_title, "field 'ctvWhiteBlanceTitle'", CheckedTextView.class);
    target.ctvIsoTitle = Utils.findRequiredViewAsType(source, R.id.ctv_iso_title, "field 'ctvIsoTitle'", CheckedTextView.class);
    target.ctvShutterSpeedTitle = Utils.findRequiredViewAsType(source, R.id.ctv_shutter_speed_title, "field 'ctvShutterSpeedTitle'", CheckedTextView.class);
    target.ctvApertureTitle = Utils.findRequiredViewAsType(source, R.id.ctv_aperture_title, "field 'ctvApertureTitle'", CheckedTextView.class);
    // The row containers use findRequiredView without a cast and without an activity field,
    // because only their click matters. That is why the message names only the method.
    view = Utils.findRequiredView(source, R.id.ll_filter_mode, "method 'clicks'");
    llFilterModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // Same pattern as the filter row: find, keep the reference for unbind, and route to clicks.
    view = Utils.findRequiredView(source, R.id.ll_exposure, "method 'clicks'");
    llExposureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_self_timer, "method 'clicks'");
    llSelfTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_white_balance, "method 'clicks'");
    llWhiteBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // The ISO row, wired the same way as the rows before it.
    view = Utils.findRequiredView(source, R.id.ll_iso, "method 'clicks'");
    llIsoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_shutter_speed, "method 'clicks'");
    llShutterSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
    // Last of the seven rows. A new clickable view needs a kept field, a lookup and listener here,
    // and a matching cleanup in unbind.
    view = Utils.findRequiredView(source, R.id.ll_aperture, "method 'clicks'");
    llApertureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clicks(p0);
      }
    });
  }

  /**
   * Cleans up in two passes: first the activity's fields, then the listeners on the kept views.
   */
  @Override
  @CallSuper
  public void unbind() {
    TakePhotoActivity target = this.target;
    // target is cleared before anything else, so a repeated call fails here instead of
    // dereferencing already-nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned on the activity. A field added in the constructor
    // needs a matching line here, or the activity keeps holding that view.
    target.ivBack = null;
    target.mJpegView = null;
    target.takePhotoBtn = null;
    target.autoCheck = null;
    target.setting = null;
    target.countDownPageLayout = null;
    target.countDownNumberText = null;
    target.btnStopCount = null;
    target.rlPanelBottomMainMenu = null;
    target.rlPanelBottomHeightMenu = null;
    target.rlPanelTopAutoMenu = null;
    target.rlPanelTopManualMenu = null;
    target.rlPanelTop = null;
    target.ctvHeightIndoor = null;
    target.ctvHeightOutdoor = null;
    target.ctvHeightCustom = null;
    target.tvHeight = null;
    target.tvFilterMode = null;
    target.tvExposure = null;
    target.tvSelfTimer = null;
    target.tvWhiteBalance = null;
    target.tvIso = null;
    target.tvShutterSpeed = null;
    target.tvAperture = null;
    target.ctvFilterModeTitle = null;
    target.ctvExposureTitle = null;
    target.ctvSelfTimerTitle = null;
    target.ctvWhiteBlanceTitle = null;
    target.ctvIsoTitle = null;
    target.ctvShutterSpeedTitle = null;
    target.ctvApertureTitle = null;

    // Removing each listener drops the view's link to the anonymous listener, which holds the
    // activity. These calls assume the constructor finished, because it is the only place all
    // eleven kept fields are set.
    takePhotoBtnView.setOnClickListener(null);
    takePhotoBtnView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    btnStopCountView.setOnClickListener(null);
    btnStopCountView = null;
    tvHeightView.setOnClickListener(null);
    tvHeightView = null;
    llFilterModeView.setOnClickListener(null);
    llFilterModeView = null;
    llExposureView.setOnClickListener(null);
    llExposureView = null;
    llSelfTimerView.setOnClickListener(null);
    llSelfTimerView = null;
    llWhiteBalanceView.setOnClickListener(null);
    llWhiteBalanceView = null;
    llIsoView.setOnClickListener(null);
    llIsoView = null;
    llShutterSpeedView.setOnClickListener(null);
    llShutterSpeedView = null;
    // The aperture row is the last kept view; after this, the binding holds no view or activity
    // references.
    llApertureView.setOnClickListener(null);
    llApertureView = null;
  }
}
