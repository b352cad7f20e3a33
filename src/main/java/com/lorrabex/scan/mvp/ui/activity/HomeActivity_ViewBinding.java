/*
 * Butter Knife binding for the home screen. The constructor looks up thirty-nine views in source,
 * stores twenty-three in HomeActivity's fields and puts debounced click listeners on seventeen:
 * four send clicks to onClick and thirteen to OnClick. btn_add_project is the only view that is
 * both a field and a click source. unbind reverses everything once: it nulls the activity's
 * fields, then removes each listener and drops the references held here.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

/**
 * Binds the project list and the device settings panel of HomeActivity. Clicks on the project list
 * bar go to target.onClick, clicks inside the settings panel to target.OnClick.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses a null here to reject a second call.
   */
  private HomeActivity target;

  /**
   * One reference per click source, kept so unbind can remove the listener. btnAddProjectView
   * points at the same view as the activity's btnAddProject field.
   */
  private View btnAddProjectView;
  private View tvEquipmentOwnerTitleView;
  private View btnDownloadProjectView;
  private View btnRefreshProjectView;
  private View btnBackView;
  private View btnReleaseSpaceView;
  private View btnConfirmReleaseView;
  private View btnCancelReleaseView;
  private View llLanguageView;
  private View btnDeviceNameAddView;
  private View btnBluetoothScanView;
  private View btnSpareBluetoothScanView;
  private View btnThetaScanView;
  private View btnDeviceAddView;
  private View btnDeviceUpdateView;
  private View btnSettingView;
  private View btnImeiAddView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // This form searches from the decor view, so it belongs after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    // Holds each click source between its lookup and the setting of its listener, then is
    // overwritten by the next lookup.
    View view;
    // The findRequired* calls throw when the id is missing from activity_home.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // The description names both the field and the method. It is used only in the error message if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_add_project, "field 'btnAddProject' and method 'onClick'");
    // castView checks that the found view is a Button and throws with the description otherwise.
    // Changing the widget type in activity_home therefore needs the field type changed too.
    target.btnAddProject = Utils.castView(view, R.id.btn_add_project, "field 'btnAddProject'", Button.class);
    btnAddProjectView = view;
    // The debouncing listener drops a second click posted before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view. onClick receives it for btn_add_project and for three other
        // views, so it must tell them apart by id.
        target.onClick(p0);
      }
    });
    // The fields from here down to tvThetaNum are plain lookups; no listener is attached to them
    // here.
    target.rlProjectOperation = Utils.findRequiredViewAsType(source, R.id.rl_project_operation, "field 'rlProjectOperation'", RelativeLayout.class);
    // The id app_bar and the field appBarLayout have different names, as do several below.
    // Renaming a layout id means editing the R.id here, not the field.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.llSetting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
    target.llReleaseSpace = Utils.findRequiredViewAsType(source, R.id.ll_release_space, "field 'llReleaseSpace'", LinearLayout.class);
    target.llNoviceGuide = Utils.findRequiredViewAsType(source, R.id.ll_novice_guide, "field 'llNoviceGuide'", LinearLayout.class);
    target.llEquipmentManagement = Utils.findRequiredViewAsType(source, R.id.ll_equipment_management, "field 'llEquipmentManagement'", LinearLayout.class);
    // Both switches get their check listeners in HomeActivity itself, so only the fields are bound.
    target.switchNoviceGuide = Utils.findRequiredViewAsType(source, R.id.switch_novice_guide, "field 'switchNoviceGuide'", Switch.class);
    target.mReleaseSpaceRecyclerView = Utils.findRequiredViewAsType(source, R.id.release_space_recyclerView, "field 'mReleaseSpaceRecyclerView'", RecyclerView.class);
    target.tvFreeSize = Utils.findRequiredViewAsType(source, R.id.tv_free_size, "field 'tvFreeSize'", TextView.class);
    target.tvAllSize = Utils.findRequiredViewAsType(source, R.id.tv_all_size, "field 'tvAllSize'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    // These field names drop the device part of their ids: tv_device_imei_num binds tvImeiNum and
    // tv_device_theta_mac binds tvThetaMac.
    target.tvImeiNum = Utils.findRequiredViewAsType(source, R.id.tv_device_imei_num, "field 'tvImeiNum'", TextView.class);
    target.tvBluetoothMac = Utils.findRequiredViewAsType(source, R.id.tv_device_bluetooth_mac, "field 'tvBluetoothMac'", TextView.class);
    target.tvSpareBluetoothMac = Utils.findRequiredViewAsType(source, R.id.tv_device_spare_bluetooth_mac, "field 'tvSpareBluetoothMac'", TextView.class);
    target.tvThetaMac = Utils.findRequiredViewAsType(source, R.id.tv_device_theta_mac, "field 'tvThetaMac'", TextView.class);
    // This is the owner value view. The owner title view, with a similar id, is bound further down
    // for clicks only.
    target.tvEquipmentOwner = Utils.findRequiredViewAsType(source, R.id.tv_equipment_owner_value, "field 'tvEquipmentOwner'", TextView.class);
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tvLanguage'", TextView.class);
    target.switchCharging = Utils.findRequiredViewAsType(source, R.id.switch_charging, "field 'switchCharging'", Switch.class);
    // tv_balance_value is stored as tvLeaseCounter, so a search for the id will not find the field
    // name.
    target.tvLeaseCounter = Utils.findRequiredViewAsType(source, R.id.tv_balance_value, "field 'tvLeaseCounter'", TextView.class);
    target.tvThetaNum = Utils.findRequiredViewAsType(source, R.id.tv_device_theta_num, "field 'tvThetaNum'", TextView.class);
    // The views from here on are bound for their click only, so this reference is their only
    // handle for unbind.
    view = Utils.findRequiredView(source, R.id.tv_equipment_owner_title, "method 'onClick'");
    tvEquipmentOwnerTitleView = view;
    // Butter Knife keeps the debounce flag in a static, so it spans every bound view: a second tap
    // on any other button before the main thread's next pass is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Download and refresh, together with the owner title above, are the three click-only views
    // sent to onClick instead of OnClick.
    view = Utils.findRequiredView(source, R.id.btn_download_project, "method 'onClick'");
    btnDownloadProjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refresh_project, "method 'onClick'");
    btnRefreshProjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The settings panel buttons route to the second handler, OnClick.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // OnClick differs from onClick only in the case of its first letter, so a listener pointed
        // at the wrong one still compiles.
        target.OnClick(p0);
      }
    });
    // The three release-space buttons reach the same OnClick and are told apart there by the
    // view's id.
    view = Utils.findRequiredView(source, R.id.btn_release_space, "method 'OnClick'");
    btnReleaseSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm_release, "method 'OnClick'");
    btnConfirmReleaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_release, "method 'OnClick'");
    btnCancelReleaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_language, "method 'OnClick'");
    llLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The three scan buttons and the device and IMEI add buttons follow the same pattern. Each
    // needs its own View field so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btn_device_name_add, "method 'OnClick'");
    btnDeviceNameAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bluetooth_scan, "method 'OnClick'");
    btnBluetoothScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_spare_bluetooth_scan, "method 'OnClick'");
    btnSpareBluetoothScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_theta_scan, "method 'OnClick'");
    btnThetaScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_device_add, "method 'OnClick'");
    btnDeviceAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_device_update, "method 'OnClick'");
    btnDeviceUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'OnClick'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // This is the last click view. A new one needs a field above, a block like these and a
    // matching pair of lines in unbind.
    view = Utils.findRequiredView(source, R.id.btn_imei_add, "method 'OnClick'");
    btnImeiAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so the field can be nulled before the activity's views are released.
    HomeActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's bound fields are null, so any later callback that reads them,
    // such as a delayed task, would get null.
    target.mRecyclerView = null;
    target.btnAddProject = null;
    target.rlProjectOperation = null;
    target.appBarLayout = null;
    target.llSetting = null;
    target.llReleaseSpace = null;
    target.llNoviceGuide = null;
    target.llEquipmentManagement = null;
    target.switchNoviceGuide = null;
    target.mReleaseSpaceRecyclerView = null;
    target.tvFreeSize = null;
    target.tvAllSize = null;
    target.etPassword = null;
    target.tvDeviceName = null;
    target.tvImeiNum = null;
    target.tvBluetoothMac = null;
    target.tvSpareBluetoothMac = null;
    target.tvThetaMac = null;
    target.tvEquipmentOwner = null;
    target.tvLanguage = null;
    target.switchCharging = null;
    target.tvLeaseCounter = null;
    target.tvThetaNum = null;

    // Removing the listeners lets the views stop holding the activity.
    btnAddProjectView.setOnClickListener(null);
    // Each reference is dropped only after its listener is removed, because once the field is null
    // this binding has no other way to reach the view.
    btnAddProjectView = null;
    tvEquipmentOwnerTitleView.setOnClickListener(null);
    tvEquipmentOwnerTitleView = null;
    btnDownloadProjectView.setOnClickListener(null);
    btnDownloadProjectView = null;
    btnRefreshProjectView.setOnClickListener(null);
    btnRefreshProjectView = null;
    // btn_back and the other settings-panel views are released in the same order they were bound.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnReleaseSpaceView.setOnClickListener(null);
    btnReleaseSpaceView = null;
    btnConfirmReleaseView.setOnClickListener(null);
    btnConfirmReleaseView = null;
    btnCancelReleaseView.setOnClickListener(null);
    btnCancelReleaseView = null;
    llLanguageView.setOnClickListener(null);
    llLanguageView = null;
    btnDeviceNameAddView.setOnClickListener(null);
    btnDeviceNameAddView = null;
    btnBluetoothScanView.setOnClickListener(null);
    btnBluetoothScanView = null;
    btnSpareBluetoothScanView.setOnClickListener(null);
    btnSpareBluetoothScanView = null;
    btnThetaScanView.setOnClickListener(null);
    btnThetaScanView = null;
    btnDeviceAddView.setOnClickListener(null);
    btnDeviceAddView = null;
    btnDeviceUpdateView.setOnClickListener(null);
    btnDeviceUpdateView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    // After this last pair, neither this binding nor the cleared listeners refer to the activity.
    btnImeiAddView.setOnClickListener(null);
    btnImeiAddView = null;
  }
}
