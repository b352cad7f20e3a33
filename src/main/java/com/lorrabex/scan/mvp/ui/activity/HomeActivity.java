/*
 * Drives the home screen: a project list, a settings panel for registering capture devices, a
 * storage-release panel and a billing switch. All data work goes through the injected
 * HomePresenter, which calls back into the HomeContract.View methods here to set adapters, show
 * progress and change the switch. Device details typed or scanned in the settings panel are saved
 * through the DeviceUtils singleton, and each save is guarded by a password check in the
 * presenter. The Bluetooth adapter and broadcast receiver fields are shared between the scan
 * dialog, the dismiss listeners and onDestroy, which all stop discovery and unregister the
 * receiver.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.hubert.guide.NewbieGuide;
import com.lorrabex.scan.R;
import com.lorrabex.scan.broadcast.NetStateChangeReceiver;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerHomeComponent;
import com.lorrabex.scan.di.module.HomeModule;
import com.lorrabex.scan.event.RealtimeBillingEvent;
import com.lorrabex.scan.mvp.contract.HomeContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.presenter.HomePresenter;
import com.lorrabex.scan.mvp.ui.adapter.ReleaseSpaceListAdapter;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.RealtimeBillingService;
import com.lorrabex.scan.service.UploadService;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.socks.library.LogcatHelper;
import com.jalnevo.listener.DialogListener;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity<HomePresenter> implements HomeContract.View {

    /**
     * One request code for both child screens; onActivityResult tells them apart by result code
     * alone.
     */
    private static final int HOME_REQUEST_CODE = 777;
    /**
     * Eleven-digit placeholder used to query equipment before an owner number has been saved; it
     * is never written to the owner text view.
     */
    private static final String DEFAULT_PHONE_NUM = "10000000000";

    /**
     * Result code that the project-creation screen must return for onActivityResult to read its
     * "uid" extra.
     */
    public static final int CREATE_OK = 30;

    /**
     * Loading spinner built lazily by showLoading; the user can cancel it, which stops the
     * presenter's running task.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Separate message dialog used by showDialog; it is created not cancelable, so only code can
     * close it.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only while a Bluetooth scan is in progress, so the teardown code can cancel discovery;
     * null otherwise.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Receiver for found Bluetooth devices; non-null means it is registered and must be
     * unregistered exactly once.
     */
    private BroadcastReceiver mReceiver;

    /**
     * True after the guide switch has reset the guide labels, until the back button restores the
     * switch.
     */
    private boolean mHasResetNoviceGuide = false;
    /**
     * One-shot flag telling the charging switch listener that the next check change comes from
     * code, not from the user.
     */
    private boolean mIsOnlyChangeDispStatus = false;

    /**
     * Click handler for the project-list screen; the settings panel buttons go to OnClick below.
     */
    @OnClick({R.id.tv_equipment_owner_title, R.id.btn_download_project, R.id.btn_refresh_project,
            R.id.btn_add_project})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_equipment_owner_title:
                inputEquipmentOwner();
                break;
            case R.id.btn_download_project:
                startActivityForResult(new Intent(this, ProjectDownloadActivity.class), HOME_REQUEST_CODE);
                break;
            case R.id.btn_refresh_project:
                // The refresh message is shown right after the request, without waiting for the
                // list to load.
                mPresenter.showProjectList();
                showMessage(getString(R.string.project_list_refresh_ok));
                break;
            case R.id.btn_add_project:
                // Checks run in order: the project list must be initialized first, then an owner
                // number must be saved, and only then is the creation screen opened.
                if (!mPresenter.getIsInitialized()) {
                    showMessage(getString(R.string.none_project_list));
                } else if (!DeviceUtils.getInstance().hasDeviceOwnerPN()) {
                    showMessage(getString(R.string.please_get_device_info));
                } else {
                    startActivityForResult(new Intent(this, CreateFactoryProjectActivity.class), HOME_REQUEST_CODE);
                }
                break;
        }
    }

    private void displayGuide() {
    }

    /**
     * Opens a dialog for the eleven-digit device owner number, prefilled with the cached number,
     * and asks the presenter for that owner's equipment on confirm.
     */
    public void inputEquipmentOwner() {
        // Only digits allowed.
        InputFilter filter = new InputFilter() {//只能输入数字
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[0123456789]");
                Matcher matcher = pattern.matcher(source.toString());
                // A typed or pasted chunk is dropped only when it holds no digit at all; returning
                // null keeps it unchanged. A deletion has an empty source, so it returns the empty
                // string and the deletion still goes through.
                if (!matcher.find()) {
                    return "";
                }
                return null;
            }
        };

        new MaterialDialog.Builder(this)
                .title(getString(R.string.device_acquire))
                .input(getString(R.string.please_input_device_owner_pn), cachePhoneNum, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .inputRange(11, 11)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(getString(R.string.dialog_positive_button))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (dialog.getInputEditText() != null) {
                            // The cached number is updated before the request, so reopening the
                            // dialog shows the last entry even if the request fails.
                            cachePhoneNum = dialog.getInputEditText().getText().toString();
                            mPresenter.getPhotographicEquipment(cachePhoneNum);
                        }
                    }
                })
                .show().getInputEditText().setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HOME_REQUEST_CODE) {
            if (resultCode == CREATE_OK) {
                // Reads the new project's id, with 0 if the extra is absent, and the presenter
                // adds it to the list.
                long uid = data.getLongExtra("uid", 0);
                mPresenter.addProjectToList(uid);
            } else if (resultCode == ProjectDownloadActivity.PROJECT_DOWNLOAD_RESULT_CODE) {
                mPresenter.showProjectList();
            }
        }
    }

    String cachePhoneNum = null;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_home;
    }

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_add_project)
    Button btnAddProject;
    @BindView(R.id.rl_project_operation)
    RelativeLayout rlProjectOperation;
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;

    @Override
    public void initData(Bundle savedInstanceState) {
        // The three background services started here are stopped again in onDestroy.
        this.startService(new Intent(this, RealtimeBillingService.class));
        this.startService(new Intent(this, UploadService.class));
        this.startService(new Intent(this, FactoryAutoUploadService.class));

        // Charging switch: a user toggle starts or ends billing in the presenter, while a toggle
        // made by setBillingSwitchDispStatus only clears the flag and returns.
        switchCharging.setOnCheckedChangeListener((buttonView, b) -> {
            if (mIsOnlyChangeDispStatus) {
                mIsOnlyChangeDispStatus = false;
                return;
            }

           if (b) {
               mPresenter.billingStart();
           } else {
               // The counter is hidden at once on stop; on start it becomes visible when the first
               // counter event arrives.
               mPresenter.billingEnd();
               tvLeaseCounter.setVisibility(View.GONE);
           }
        });
        // Loading the project list makes the presenter call setAdapter, which also sets up the
        // list's layout manager.
        mPresenter.showProjectList();

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.action.TIME_TICK");

        NetStateChangeReceiver.registerReceiver(this);

        // With a saved owner number the number is shown and its equipment is fetched; otherwise
        // the default number is fetched without being shown, and that default also prefills the
        // owner dialog.
        if (DeviceUtils.getInstance().hasDeviceOwnerPN()) {
            String phoneNum = DeviceUtils.getInstance().getDeviceOwnerPN();
            cachePhoneNum = phoneNum;
            showPhotographicDeviceOwnerPN(phoneNum);
            mPresenter.getPhotographicEquipment(phoneNum);
        } else {
            cachePhoneNum = DEFAULT_PHONE_NUM;
            mPresenter.getPhotographicEquipment(cachePhoneNum);
        }
        // Storage sizes are checked at start-up.
        mPresenter.checkFreesapce();

        displayGuide();

        // Turning the guide switch on resets the three guide labels so the guides show again, and
        // locks the switch until the back button unlocks it; turning it off does nothing here.
        switchNoviceGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NewbieGuide.resetLabel(HomeActivity.this, "addProject");
                    NewbieGuide.resetLabel(HomeActivity.this, "operation");
                    NewbieGuide.resetLabel(HomeActivity.this, "camera");
                    mHasResetNoviceGuide = true;
                    switchNoviceGuide.setClickable(false);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused, so the cancel listener is attached only one time.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mPresenter.terminateRunningTask();
                }
            });
            // Back can cancel the spinner, which stops the running task, but a touch outside
            // cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Safe to call when loading was never shown, since the dialog may still be null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        // Throws at once on a null message instead of failing later in the snackbar helper.
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void setAdapter(DefaultAdapter adapter) {
        // The layout manager is set again on each call before the adapter is attached.
        initRecyclerView();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setReleaseListAdapter(ReleaseSpaceListAdapter adapter) {
        initReleaseListRecyclerView();
        mReleaseSpaceRecyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void initReleaseListRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mReleaseSpaceRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Shows a fixed progress message: the first call creates it, later calls change the text and
     * show it again if it was dismissed.
     */
    @Override
    public void showDialog(String message) {
        // ProgressDialog.show is called with indeterminate true and cancelable false, so the user
        // cannot close it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message, true, false, null);
        } else if (progressDialog.isShowing()){
            progressDialog.setMessage(message);
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    public void setProjectOperationEnable(boolean enabled) {
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // Lets presenter streams stop with this activity's lifecycle.
        return bindToLifecycle();
    }

    /**
     * Returns from the release panel to settings and reloads the storage figures, which may have
     * changed after files were deleted.
     */
    @Override
    public void backToSettingView() {
        llReleaseSpace.setVisibility(View.GONE);
        llSetting.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        llNoviceGuide.setVisibility(View.GONE);

        tvAllSize.setText(String.valueOf(mPresenter.getStorageTotalSize()));
        tvFreeSize.setText(String.valueOf(mPresenter.getStorageFreeSize()));
    }

    @Override
    public void showPhotographicDeviceOwnerPN(String number) {
        tvEquipmentOwner.setText(number);
    }

    @Override
    public void setShowingLanguage(String language) {
        tvLanguage.setText(language);
    }

    /**
     * Changes the switch display without starting or stopping billing: the flag is set before
     * setChecked so the listener skips its presenter call.
     */
    @Override
    public void setBillingSwitchDispStatus(boolean start) {
        mIsOnlyChangeDispStatus = true;
        switchCharging.setChecked(start);
    }

    @Override
    public void setBillingCounterVisible(boolean isVisible) {
        // Shows the counter only if it is hidden, so repeated counter events do not reset the
        // view.
        if (isVisible) {
            if (tvLeaseCounter.getVisibility() == View.GONE) {
                tvLeaseCounter.setVisibility(View.VISIBLE);
            }
        } else {
            tvLeaseCounter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Adapter holders are released before the services stop and the receivers go away;
        // super.onDestroy runs last.
        DefaultAdapter.releaseAllHolder(mRecyclerView);
        this.stopService(new Intent(this, FactoryAutoUploadService.class));
        this.stopService(new Intent(this, UploadService.class));
        this.stopService(new Intent(this, RealtimeBillingService.class));
        NetStateChangeReceiver.unregisterReceiver(this);
        // Covers an activity closed while a Bluetooth scan dialog was still open.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter = null;
        // A receiver left by an unfinished scan is unregistered here, then the field is cleared so
        // it cannot be unregistered twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Log capture is started on every resume.
        LogcatHelper.getInstance(this).start();
    }

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Dagger injection fills mPresenter; HomeModule gets this activity as the view the
        // presenter will call back.
        DaggerHomeComponent
                .builder()
                .appComponent(appComponent)
                .homeModule(new HomeModule(this))
                .build()
                .inject(this);
    }


    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    @BindView(R.id.ll_release_space)
    LinearLayout llReleaseSpace;
    @BindView(R.id.ll_novice_guide)
    LinearLayout llNoviceGuide;
    @BindView(R.id.ll_equipment_management)
    LinearLayout llEquipmentManagement;
    @BindView(R.id.switch_novice_guide)
    Switch switchNoviceGuide;
    @BindView(R.id.release_space_recyclerView)
    RecyclerView mReleaseSpaceRecyclerView;
    @BindView(R.id.tv_free_size)
    TextView tvFreeSize;
    @BindView(R.id.tv_all_size)
    TextView tvAllSize;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView((R.id.tv_device_name))
    TextView tvDeviceName;
    @BindView(R.id.tv_device_imei_num)
    TextView tvImeiNum;
    @BindView(R.id.tv_device_bluetooth_mac)
    TextView tvBluetoothMac;
    @BindView(R.id.tv_device_spare_bluetooth_mac)
    TextView tvSpareBluetoothMac;
    @BindView(R.id.tv_device_theta_mac)
    TextView tvThetaMac;
    @BindView(R.id.tv_equipment_owner_value)
    TextView tvEquipmentOwner;
    @BindView(R.id.tv_language)
    TextView tvLanguage;
    @BindView(R.id.switch_charging)
    Switch switchCharging;
    @BindView(R.id.tv_balance_value)
    TextView tvLeaseCounter;
    @BindView(R.id.tv_device_theta_num)
    TextView tvThetaNum;

    @OnClick({R.id.btn_back, R.id.btn_release_space, R.id.btn_confirm_release,
            R.id.btn_cancel_release, R.id.ll_language, R.id.btn_device_name_add,
            R.id.btn_bluetooth_scan,R.id.btn_spare_bluetooth_scan, R.id.btn_theta_scan,
            R.id.btn_device_add, R.id.btn_device_update, R.id.btn_setting, R.id.btn_imei_add})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                llSetting.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);

                // Leaving settings after a guide reset puts the switch back off and clickable; the
                // listener ignores the uncheck because it only acts when checked.
                if (mHasResetNoviceGuide) {
                    mHasResetNoviceGuide = false;
                    switchNoviceGuide.setChecked(false);
                    switchNoviceGuide.setClickable(true);
                    displayGuide();
                }
                break;
            // Hides settings and opens the release panel; the presenter fills its list through
            // setReleaseListAdapter.
            case R.id.btn_release_space:
                llSetting.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
                llReleaseSpace.setVisibility(View.VISIBLE);
                mPresenter.showReleaseList();
                break;
            case R.id.btn_confirm_release:
                mPresenter.deleteCheckedReleaseItem();
                break;
            case R.id.btn_cancel_release:
                mPresenter.cancelReleaseSpace();
                break;
            case R.id.btn_theta_scan:
                // Each device action reads the password field again and trims it, so leading or
                // trailing spaces do not fail the check; a wrong password returns before any
                // dialog opens.
                String thetaInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(thetaInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                scanThetaDeviceToLocal();
                break;
            case R.id.ll_language:
                mPresenter.chooseLanguage();
                break;
            case R.id.btn_device_name_add:
                String nameInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(nameInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                addDeviceNameToLocal();
                break;
            case R.id.btn_imei_add:
                String imeiInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(imeiInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                addImeiDeviceToLocal();
                break;
            // Both scan buttons share one path; the button id tells the scan which slot, main or
            // spare, gets the chosen address.
            case R.id.btn_bluetooth_scan:
            case R.id.btn_spare_bluetooth_scan:
                String bluetoothInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(bluetoothInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                scanBluetoothDeviceToLocal(view.getId());
                break;
            case R.id.btn_device_add:
                String addInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(addInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                // Devices are checked in a fixed order (IMEI, Bluetooth, spare Bluetooth, the
                // device scanned over Wi-Fi) and only the first missing one is reported; the
                // device name is not required.
                if (!DeviceUtils.getInstance().hasImeiDevice()) {
                    showMessage(getString(R.string.none_imei_device));
                } else if (!DeviceUtils.getInstance().hasBluetoothDevice()) {
                    showMessage(getString(R.string.none_bluetooth_device));
                } else if (!DeviceUtils.getInstance().hasSpareBluetoothDevice()) {
                    showMessage(getString(R.string.none_spare_bluetooth_device));
                } else if (!DeviceUtils.getInstance().hasThetaDevice()) {
                    showMessage(getString(R.string.none_theta_device));
                } else {
                    mPresenter.addPhotographicDevice();
                }
                break;
            case R.id.btn_device_update:
                String updateInput = etPassword.getText().toString().trim();
                if (!mPresenter.checkPassword(updateInput)) {
                    showMessage(getString(R.string.wrong_password));
                    return;
                }
                // Same checks as adding, but the presenter fetches the server's device info and
                // updates it instead.
                if (!DeviceUtils.getInstance().hasImeiDevice()) {
                    showMessage(getString(R.string.none_imei_device));
                } else if (!DeviceUtils.getInstance().hasBluetoothDevice()) {
                    showMessage(getString(R.string.none_bluetooth_device));
                } else if (!DeviceUtils.getInstance().hasSpareBluetoothDevice()) {
                    showMessage(getString(R.string.none_spare_bluetooth_device));
                } else if (!DeviceUtils.getInstance().hasThetaDevice()) {
                    showMessage(getString(R.string.none_theta_device));
                } else {
                    mPresenter.getServerDeviceInfoAndUpdate();
                }
                break;
            case R.id.btn_setting:
                // The popup is themed through a ContextThemeWrapper, as PopupMenu takes its style
                // from the context it gets.
                ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.popupMenuStyle );
                PopupMenu popup = new PopupMenu(ctw, view);
                getMenuInflater().inflate(R.menu.menu_home_setting, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_setting:
                                // Each field gets the saved value or is cleared, so stale text
                                // from an earlier session never stays on screen.
                                if (DeviceUtils.getInstance().hasDeviceName()) {
                                    tvDeviceName.setText(DeviceUtils.getInstance().getDeviceName());
                                } else {
                                    tvDeviceName.setText("");
                                }
                                if (DeviceUtils.getInstance().hasImeiDevice()) {
                                    tvImeiNum.setText(DeviceUtils.getInstance().getImei());
                                } else {
                                    tvImeiNum.setText("");
                                }
                                if (DeviceUtils.getInstance().hasBluetoothDevice()) {
                                    tvBluetoothMac.setText(DeviceUtils.getInstance().getBluetoothDevice().mac);
                                } else {
                                    tvBluetoothMac.setText("");
                                }
                                if (DeviceUtils.getInstance().hasSpareBluetoothDevice()) {
                                    tvSpareBluetoothMac.setText(DeviceUtils.getInstance().getSpareBluetoothDevice().mac);
                                } else {
                                    tvSpareBluetoothMac.setText("");
                                }
                                if (DeviceUtils.getInstance().hasThetaDevice()) {
                                    tvThetaMac.setText(DeviceUtils.getInstance().getThetaDevice().mac);
                                    tvThetaNum.setText(DeviceUtils.getInstance().getThetaDevice().username);
                                } else {
                                    tvThetaMac.setText("");
                                    tvThetaNum.setText("");
                                }
                                // The password is cleared each time settings open, so every visit
                                // needs the password again.
                                etPassword.setText("");

                                llSetting.setVisibility(View.VISIBLE);
                                appBarLayout.setVisibility(View.VISIBLE);
                                llNoviceGuide.setVisibility(View.GONE);

                                tvAllSize.setText(String.valueOf(mPresenter.getStorageTotalSize()));
                                tvFreeSize.setText(String.valueOf(mPresenter.getStorageFreeSize()));

                                tvLanguage.setText(mPresenter.getLocalLanguage());
                                // Returning true marks the item as handled; unknown items fall
                                // through to false.
                                return true;
                            case R.id.popup_scan_project:
                                startActivity(new Intent(HomeActivity.this, MainActivity.class));
                                return true;
                            case R.id.popup_logout:
                                // Logout only goes ahead after confirmation; cancelling just
                                // writes a log line.
                                MyAlertDialog.chooseDialog(HomeActivity.this, R.string.logout,
                                        getString(R.string.logout_tip), new DialogListener() {
                                            @Override
                                            public void okListener() {
                                                mPresenter.logout();
                                            }

                                            @Override
                                            public void cancleListener() {
                                                KLog.i("Logout cancel!");
                                            }
                                        });
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
                break;
        }
    }

    /**
     * Asks for a device name of 1 to 30 characters, saves it through DeviceUtils and shows it in
     * settings.
     */
    public void addDeviceNameToLocal() {
        InputFilter filter = new InputFilter() {//屏蔽特殊字符
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The chunk is dropped when it has any listed ASCII or full-width punctuation or a
                // space, so a paste with one such character is lost whole.
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]");
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        };

        new MaterialDialog.Builder(this)
                .title(getString(R.string.input_device_name))
                .content(getString(R.string.device_name_input_tip))
                .input(getString(R.string.device_name_input_hint), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .inputRange(1, 30)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getString(R.string.dialog_positive_button))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The text is stored as typed, with no trim, since spaces are already
                        // blocked by the filter.
                        String deviceName = dialog.getInputEditText().getText().toString();
                        DeviceUtils.getInstance().setDeviceName(deviceName);
                        tvDeviceName.setText(deviceName);
                    }
                })
                .show().getInputEditText().setFilters(new InputFilter[]{filter});
    }

    /**
     * Asks for a 15-digit IMEI with the same digit filter as the owner number, then saves and
     * shows it.
     */
    public void addImeiDeviceToLocal() {
        InputFilter filter = new InputFilter() {//只能输入数字
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[0123456789]");
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.find()) {
                    return "";
                }
                return null;
            }
        };

        new MaterialDialog.Builder(this)
                .title(getString(R.string.input_imei))
                .content(getString(R.string.imei_input_tip))
                .input(getString(R.string.imei_input_hint), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .inputRange(15, 15)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(getString(R.string.dialog_positive_button))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String imeiNum = dialog.getInputEditText().getText().toString();
                        DeviceUtils.getInstance().saveImei(imeiNum);
                        tvImeiNum.setText(imeiNum);
                    }
                })
                .show().getInputEditText().setFilters(new InputFilter[]{filter});
    }

    /**
     * Finds nearby Bluetooth devices and saves the chosen address to the main or spare slot, based
     * on buttonId; the list dialog opens first and fills as devices are found.
     */
    public void scanBluetoothDeviceToLocal(final int buttonId) {
        final ArrayList<CharSequence> btMacList = new ArrayList<>();
        final ArrayList<CharSequence> btDisplayList = new ArrayList<>();
        // The dialog starts with an empty list; -1 means no item is preselected.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.acquire_bluetooth_device))
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .items(btDisplayList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence title) {
                        // Hides the keyboard left open by the password field before saving the
                        // choice.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow( view.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        DeviceInfo deviceInfo = new DeviceInfo();
                        // btMacList and btDisplayList are appended together in onReceive, so the
                        // chosen index points to the matching bare address.
                        deviceInfo.mac = (String) btMacList.get(which);

                        if (buttonId == R.id.btn_bluetooth_scan) {
                            DeviceUtils.getInstance().saveBluetoothDevice(deviceInfo);
                            tvBluetoothMac.setText(deviceInfo.mac);
                        } else {
                            DeviceUtils.getInstance().saveSpareBluetoothDevice(deviceInfo);
                            tvSpareBluetoothMac.setText(deviceInfo.mac);
                        }
                        return true;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog stops discovery and unregisters the receiver, so
                        // no more results arrive.
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                            mBluetoothAdapter = null;
                        }
                        if (mReceiver != null) {
                            unregisterReceiver(mReceiver);
                            mReceiver = null;
                        }
                    }
                }).show();

        // The receiver is created after the dialog so it can refresh that dialog's items.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    KLog.e("robin test find bluetooth mac:" + device.getAddress() + ", len:" + device.getAddress().length());
                    // Each result adds the bare address for saving and an "address, name" label
                    // for display, then the dialog list is rebuilt; a device reported twice shows
                    // twice.
                    btMacList.add(device.getAddress());
                    btDisplayList.add(device.getAddress() + ", " + device.getName());
                    materialDialog.setItems(btDisplayList.toArray(new CharSequence[0]));
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered before discovery starts so the first results are caught.
        registerReceiver(mReceiver, filter);

        // Without an adapter, only a message is shown; the receiver stays registered until the
        // dialog is dismissed.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            showMessage(getString(R.string.bluetooth_unsupported));
        } else {
            // If Bluetooth is off it is turned on first, then discovery starts.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Lists devices from WiFiUtil.getHotspotInfoList and, after a choice, asks for its number; an
     * empty list gives only a message and no dialog.
     */
    public void scanThetaDeviceToLocal() {
        final ArrayList<DeviceInfo> deviceInfoList = WiFiUtil.getHotspotInfoList();
        if (deviceInfoList.isEmpty()) {
            this.showMessage(getString(R.string.no_device_connection));
        } else {
            // The items are DeviceInfo objects, so each row shows that object's string form.
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.acquire_theta_device))
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .items(deviceInfoList)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence title) {
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow( view.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // The chosen DeviceInfo is passed on and only saved after a valid
                            // number is entered.
                            showInputDeviceNumDialog(deviceInfoList.get(which));
                            return true;
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The same teardown as the Bluetooth dialog, so a scan still running
                            // is stopped whichever dialog is closed.
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothAdapter = null;
                            }
                            if (mReceiver != null) {
                                unregisterReceiver(mReceiver);
                                mReceiver = null;
                            }
                        }
                    }).show();
        }
    }


    /**
     * Asks for the chosen device's ten-character number, keeps the device's mac, and saves it
     * through DeviceUtils.
     */
    private void showInputDeviceNumDialog(final DeviceInfo deviceInfo) {

        // Only capital letters and digits allowed.
        InputFilter filter = new InputFilter() {//只能输入大写字母和数字
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // As with the other filters, a chunk is dropped only when it has none of the
                // allowed characters.
                Pattern pattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789]");
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.find()) {
                    return "";
                }
                return null;
            }
        };

        new MaterialDialog.Builder(this)
                .title(getString(R.string.input_device_num))
                .content(getString(R.string.device_num_input_tip))
                .input(getString(R.string.device_num_input_hint), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .inputRange(10, 10)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getString(R.string.dialog_positive_button))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String deviceNum = dialog.getInputEditText().getText().toString();
                        // Drops the first two characters: a ten-character entry leaves eight,
                        // stored as num, while the full entry is kept as username and shown in
                        // settings.
                        String sixNum = deviceNum.substring(2);
                        deviceInfo.num = sixNum;
                        deviceInfo.username = deviceNum;
                        DeviceUtils.getInstance().saveThetaDevice(deviceInfo);
                        tvThetaMac.setText(deviceInfo.mac);
                        tvThetaNum.setText(deviceInfo.username);
                        KLog.e("onSelection: " + String.valueOf(deviceInfo));
                    }
                })
                .show().getInputEditText().setFilters(new InputFilter[]{filter});
    }

    /**
     * Billing events from the event bus, handled on the main thread because they change views.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(RealtimeBillingEvent event) {
        switch (event.type) {
            // Forces the stopped state: the presenter is told billing has ended and the switch
            // turns off through the flag path, so billingEnd is not called again.
            case 6102:
                //change to stop
                mPresenter.setIsInTheBilling(false);
                setBillingSwitchDispStatus(false);
                setBillingCounterVisible(false);
                KLog.e("balance insufficient!");
                break;
            case 6103:
                // Shows the balance divided by 1000 with an " s" suffix, then makes sure the
                // counter is visible.
                tvLeaseCounter.setText(String.format("%s s", String.valueOf(event.balance / 1000L)));
                setBillingCounterVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity and every activity below it in the same task instead of going
        // back.
        finishAffinity();
    }

}
