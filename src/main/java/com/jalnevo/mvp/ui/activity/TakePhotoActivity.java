/*
 * Drives a theta camera from the phone. On start it obtains an auth header and device info on an
 * io thread, then pushes the chosen shooting parameters and opens the MJPEG live preview. A shot
 * runs HttpConnector.takePicture with mShootListener, whose callbacks arrive off the main thread:
 * onObjectChanged stores the captured file ids and onCompleted moves to onShot. onShot either
 * posts a GetThetaEvent for GetThetaService and closes, or fetches a thumbnail and returns an
 * ImageRow to its caller. isShooting blocks a second shot until onShot or shootEnd clears it.
 */
package com.jalnevo.mvp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MJpegView;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.event.GetThetaEvent;
import com.lorrabex.scan.utils.DeviceUtils;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.HttpEventListener;
import com.jalnevo.model.DeviceInfo;
import com.jalnevo.network.HttpConnector;
import com.jalnevo.retrofit.ThetaNet;
import com.jalnevo.service.GetThetaService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

/**
 * theta 拍照页：实时预览、自动/手动参数、自拍倒计时、拍摄高度。
 * 从项目页面进入时（带 "thetaIp" 等参数）拍好的照片交给 GetThetaService 下载进项目；
 * 从 ThetaMActivity 进入时把照片（IMG_DATA）以结果码 20 返回，相机地址取已保存的 theta 设备。
 */
public class TakePhotoActivity extends BaseActivity {

    /**
     * Request code for TakeSettingActivity; onActivityResult returns at once for any other code,
     * so other results never reset the filter or restart the preview.
     */
    private static final int REQUEST_SETTING = 101;
    /** TakeSettingActivity 设置为 raw+jpeg 时返回的结果码，附带 "filter" = "off" */
    static final int RESULT_SETTING_FILTER = 100;

    /**
     * Heights are millimetre strings. showHeight compares the current height with these two to
     * decide which option is checked and whether the label reads indoor, outdoor or the raw
     * number.
     */
    private static final String HEIGHT_INDOOR = "1500";
    private static final String HEIGHT_OUTDOOR = "1700";

    // 自动模式
    private static final String[] FILTERS = {"off", "DR Comp", "Noise Reduction", "hdr", "Hh hdr"};
    /**
     * Exposure compensation steps from -2.0 to 2.0; the default "0.0" is the middle entry, so the
     * dialog opens with it preselected.
     */
    private static final String[] EXPOSURES = {"-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0.0",
            "0.3", "0.7", "1.0", "1.3", "1.7", "2.0"};
    // 自拍延时（秒）
    private static final String[] SELF_TIMERS = {"0", "2", "5", "10"};
    // 手动模式，null 表示不设置（由相机决定）
    private static final String[] WHITE_BALANCES = {"auto", "2500", "3000", "3500", "4000", "4500", "5000",
            "5500", "6000", "6500", "7000", "7500", "8000", "9000", "10000"};
    /**
     * Entry 0 is null. The ISO dialog shows it as "auto" through a copied label array, while this
     * array keeps null so the camera chooses.
     */
    private static final String[] ISOS = {null, "64", "80", "100", "125", "160", "200", "250", "320", "400",
            "500", "640", "800", "1000", "1250", "1600", "2000", "2500", "3200"};
    /**
     * Index-aligned with SHUTTER_VALUES: label i is shown and value i, the exposure in seconds, is
     * sent. For example, "1/13" sends "0.076923076". SHUTTER_LABELS[0] also serves as the "auto"
     * label for ISO and aperture.
     */
    private static final String[] SHUTTER_LABELS = {"auto", "1/6400", "1/3200", "1/1600", "1/800", "1/400",
            "1/200", "1/100", "1/50", "1/25", "1/13", "1/8", "1/4", "1/2", "1", "2", "4", "8"};
    private static final String[] SHUTTER_VALUES = {null, "0.00015625", "0.0003125", "0.000625", "0.00125",
            "0.0025", "0.005", "0.01", "0.02", "0.04", "0.076923076", "0.125", "0.25", "0.5", "1", "2", "4", "8"};
    // 只有 Z1 的光圈可调
    private static final String[] APERTURES_Z1 = {null, "2.1", "3.5", "5.6"};
    /**
     * Non-Z1 models get only the null entry, so their aperture dialog offers just "auto".
     */
    private static final String[] APERTURES = {null};

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.mjpeg_view)
    MJpegView mJpegView;
    @BindView(R.id.take_photo_btn)
    Button takePhotoBtn;
    @BindView(R.id.auto_check)
    CheckedTextView autoCheck;
    @BindView(R.id.menu_setting)
    ImageView setting;
    @BindView(R.id.count_down_page)
    RelativeLayout countDownPageLayout;
    @BindView(R.id.tv_count_down_number)
    TextView countDownNumberText;
    @BindView(R.id.btn_stop_count)
    Button btnStopCount;
    @BindView(R.id.rl_panel_bottom_main_menu)
    RelativeLayout rlPanelBottomMainMenu;
    @BindView(R.id.rl_panel_bottom_height_menu)
    RelativeLayout rlPanelBottomHeightMenu;
    @BindView(R.id.rl_panel_top_auto_menu)
    RelativeLayout rlPanelTopAutoMenu;
    @BindView(R.id.rl_panel_top_manual_menu)
    RelativeLayout rlPanelTopManualMenu;
    @BindView(R.id.rl_panel_top)
    RelativeLayout rlPanelTop;
    @BindView(R.id.tv_height_indoor)
    CheckedTextView ctvHeightIndoor;
    @BindView(R.id.tv_height_outdoor)
    CheckedTextView ctvHeightOutdoor;
    @BindView(R.id.tv_height_custom)
    CheckedTextView ctvHeightCustom;
    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.tv_filter_mode)
    TextView tvFilterMode;
    @BindView(R.id.tv_exposure)
    TextView tvExposure;
    @BindView(R.id.tv_self_timer)
    TextView tvSelfTimer;
    @BindView(R.id.tv_white_balance)
    TextView tvWhiteBalance;
    @BindView(R.id.tv_iso)
    TextView tvIso;
    @BindView(R.id.tv_shutter_speed)
    TextView tvShutterSpeed;
    @BindView(R.id.tv_aperture)
    TextView tvAperture;
    @BindView(R.id.ctv_filter_mode_title)
    CheckedTextView ctvFilterModeTitle;
    @BindView(R.id.ctv_exposure_title)
    CheckedTextView ctvExposureTitle;
    @BindView(R.id.ctv_self_timer_title)
    CheckedTextView ctvSelfTimerTitle;
    @BindView(R.id.ctv_white_balance_title)
    CheckedTextView ctvWhiteBlanceTitle;
    @BindView(R.id.ctv_iso_title)
    CheckedTextView ctvIsoTitle;
    @BindView(R.id.ctv_shutter_speed_title)
    CheckedTextView ctvShutterSpeedTitle;
    @BindView(R.id.ctv_aperture_title)
    CheckedTextView ctvApertureTitle;

    /** 从项目页面进入：照片交给 GetThetaService；否则返回给 ThetaMActivity */
    private boolean forProject;
    private String thetaIp;
    private String userName;
    private String password;
    /**
     * Auth header from ThetaNet, written on the io thread in connect and later handed to the
     * setting page and, through the event, to GetThetaService.
     */
    private String thetaHeader;
    /**
     * Stays null until device info arrives, and stays null if the camera reports no version.
     * takePicture, startLive and the settings button all return early while it is null.
     */
    private String thetaVersion;
    /**
     * Compared with "RICOH THETA Z1" to decide whether real aperture choices are offered.
     */
    private String thetaModel;
    private String standUuid;
    private long locationId;
    private long floorPlanPictureId;
    private String projectName;
    private long projectId;

    /**
     * Created on the io thread inside connect; the null checks in applyParams, startLive,
     * takePicture and onDestroy cover the time before that.
     */
    private HttpConnector mCamera;
    private boolean isAuto = true;
    /**
     * FILTERS[0], "off", is the default and the value onActivityResult restores.
     */
    private String filter = FILTERS[0];
    private String exposure = "0.0";
    private String selfTimer = SELF_TIMERS[0];
    private String whiteBalance = WHITE_BALANCES[0];
    /**
     * iso, shutter and aperture start null, meaning the camera decides, so their labels start as
     * "auto".
     */
    private String iso;
    private String shutter;
    private String aperture;
    private String height = HEIGHT_INDOOR;
    /**
     * Set when a shot starts and cleared by onShot or shootEnd; while true, takePicture ignores
     * further presses.
     */
    private boolean isShooting;
    /** 拍照完成时相机返回的 [JPEG 地址, DNG 地址]，由计时器线程写入 */
    private volatile String[] mFileIds;
    /**
     * Countdown subscription that is not bound to the lifecycle, so it ends only through stopCount
     * or by completing; onShot, the stop button and onDestroy all call stopCount.
     */
    private Disposable mCountDown;
    private AlertDialog itemDialog;

    /**
     * Receives the index picked in a choice dialog; the caller maps it back to its own value
     * array.
     */
    private interface OnChosen {
        void chosen(int which);
    }

    @Override
    public void setupActivityComponent(AppComponent appComponent) {

    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_take_photo;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        thetaIp = intent.getStringExtra("thetaIp");
        // Only the project page passes thetaIp, so its presence alone selects project mode;
        // missing long extras default to 0.
        forProject = thetaIp != null;
        if (forProject) {
            userName = intent.getStringExtra("userName");
            password = intent.getStringExtra("password");
            standUuid = intent.getStringExtra("standingPositionUUID");
            locationId = intent.getLongExtra("locationId", 0L);
            floorPlanPictureId = intent.getLongExtra("floorPlanPictureId", 0L);
            projectName = intent.getStringExtra("projectName");
            projectId = intent.getLongExtra("projectId", 0L);
            // 服务先启动并注册好，拍完后的 GetThetaEvent 才有人接收
            startService(new Intent(this, GetThetaService.class));
        } else {
            // Album mode takes address and credentials from the saved device; the user name is
            // "THETA" followed by the stored username.
            thetaIp = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
            userName = "THETA" + DeviceUtils.getInstance().getThetaDevice().username;
            password = DeviceUtils.getInstance().getThetaDevice().num;
        }

        ivBack.setOnClickListener(v -> finish());
        // Switching mode shows the other top menu and resends the parameters, since applyParams
        // sends a different set in each mode.
        autoCheck.setOnClickListener(v -> {
            isAuto = !isAuto;
            showMode();
            applyParams();
        });
        ctvHeightIndoor.setOnClickListener(v -> setHeight(HEIGHT_INDOOR));
        ctvHeightOutdoor.setOnClickListener(v -> setHeight(HEIGHT_OUTDOOR));
        // The dialog is prefilled with the current height and, with allowEmptyInput false, does
        // not accept empty input; setHeight also returns early on an empty string.
        ctvHeightCustom.setOnClickListener(v -> new MaterialDialog.Builder(this)
                .title(R.string.custom_height)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getString(R.string.custom_height_hint), height, false, (dialog, input) -> setHeight(input.toString()))
                .show());

        tvFilterMode.setText(filter);
        tvExposure.setText(exposure);
        tvSelfTimer.setText(selfTimer);
        tvWhiteBalance.setText(whiteBalance);
        tvIso.setText(SHUTTER_LABELS[0]);
        tvShutterSpeed.setText(SHUTTER_LABELS[0]);
        tvAperture.setText(SHUTTER_LABELS[0]);
        showMode();
        showHeight();
        // Runs last, so listeners and labels are in place before any connection result arrives.
        connect();
    }

    /**
     * 取得认证头和相机型号、固件版本，然后把当前参数设到相机并打开预览。
     */
    private void connect() {
        // Stays disabled until device info confirms the connection; both failure paths leave it
        // disabled.
        takePhotoBtn.setEnabled(false);
        // ThetaNet setup, header creation and the info request run on an io thread. The result is
        // delivered on the main thread, and bindToLifecycle drops it once the activity is
        // destroyed.
        Observable.fromCallable(() -> {
            ThetaNet thetaNet = ThetaNet.getInstance();
            thetaNet.setThetaData(thetaIp, userName, password);
            thetaHeader = thetaNet.provideHeader();
            mCamera = new HttpConnector(thetaIp, thetaHeader);
            return mCamera.getDeviceInfo();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((DeviceInfo info) -> {
                    thetaVersion = info.getDeviceVersion();
                    thetaModel = info.getModel();
                    // A reply without a firmware version counts as a failed connection: no
                    // parameters are sent and no preview is started.
                    if (thetaVersion == null) {
                        showMessage(getString(R.string.connect_theta_failed));
                        return;
                    }
                    takePhotoBtn.setEnabled(true);
                    // Parameters are pushed before the preview starts, using the values the labels
                    // currently show.
                    applyParams();
                    startLive();
                }, e -> {
                    KLog.e(e);
                    showMessage(getString(R.string.connect_theta_failed));
                });
    }

    private void startLive() {
        // Also does nothing when live preview is switched off in DeviceUtils, which is checked
        // again after the setting page returns.
        if (mCamera == null || thetaVersion == null || !DeviceUtils.getInstance().isShowLive()) {
            return;
        }
        // Opening the preview stream is network work and runs on io; only setSource runs on the
        // main thread.
        Observable.fromCallable(() -> mCamera.getLivePreview(thetaVersion))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(stream -> mJpegView.setSource(stream), KLog::e);
    }

    /**
     * 把页面上的参数一次性设到相机；自动模式只用滤镜和曝光补偿，手动模式只用白平衡、ISO、快门和光圈。
     */
    private void applyParams() {
        if (mCamera == null) {
            return;
        }
        // Copies the fields into finals on the main thread, so the io action sends one consistent
        // set even if a dialog changes a field before it runs.
        final String isoValue = iso, shutterValue = shutter, apertureValue = aperture, wb = whiteBalance,
                filterValue = filter, exposureValue = exposure, delay = selfTimer;
        final boolean auto = isAuto;
        // The camera call is not bound to the lifecycle and its errors are only logged; the page
        // is not told whether the settings took effect.
        Completable.fromAction(() -> mCamera.setParams(isoValue, shutterValue, apertureValue, wb, auto,
                filterValue, exposureValue, delay, null))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, KLog::e);
    }

    /**
     * Dispatches by view id; each parameter row opens a choice dialog that updates the field and
     * its label, then resends the parameters.
     */
    void clicks(View view) {
        switch (view.getId()) {
            case R.id.take_photo_btn:
                takePicture();
                break;
            case R.id.menu_setting:
                // The setting page needs the firmware version, so it cannot open before connect
                // has succeeded.
                if (thetaVersion == null) {
                    return;
                }
                Intent intent = new Intent(this, TakeSettingActivity.class);
                intent.putExtra("thetaVersion", thetaVersion);
                intent.putExtra("thetaModel", thetaModel);
                intent.putExtra("thetaHeader", thetaHeader);
                intent.putExtra("thetaIp", thetaIp);
                startActivityForResult(intent, REQUEST_SETTING);
                break;
            case R.id.btn_stop_count:
                // stopCount hides the overlay at once. The camera's timer and self-timer are then
                // cancelled on io, and shootEnd restores the controls on the main thread.
                stopCount();
                Completable.fromAction(() -> {
                    mCamera.timerCancel();
                    mCamera.stopSelfTimer();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(this::shootEnd, KLog::e);
                break;
            case R.id.tv_height:
                rlPanelBottomMainMenu.setVisibility(View.GONE);
                rlPanelBottomHeightMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_filter_mode:
                choose(ctvFilterModeTitle, FILTERS, FILTERS, filter, which -> {
                    filter = FILTERS[which];
                    tvFilterMode.setText(filter);
                });
                break;
            case R.id.ll_exposure:
                choose(ctvExposureTitle, EXPOSURES, EXPOSURES, exposure, which -> {
                    exposure = EXPOSURES[which];
                    tvExposure.setText(exposure);
                });
                break;
            case R.id.ll_self_timer:
                choose(ctvSelfTimerTitle, SELF_TIMERS, SELF_TIMERS, selfTimer, which -> {
                    selfTimer = SELF_TIMERS[which];
                    tvSelfTimer.setText(selfTimer);
                });
                break;
            case R.id.ll_white_balance:
                choose(ctvWhiteBlanceTitle, WHITE_BALANCES, WHITE_BALANCES, whiteBalance, which -> {
                    whiteBalance = WHITE_BALANCES[which];
                    tvWhiteBalance.setText(whiteBalance);
                });
                break;
            case R.id.ll_iso:
                // Cloned so that writing "auto" into slot 0 leaves ISOS unchanged; ISOS still maps
                // index 0 to null.
                String[] isoLabels = ISOS.clone();
                isoLabels[0] = SHUTTER_LABELS[0];
                choose(ctvIsoTitle, isoLabels, ISOS, iso, which -> {
                    iso = ISOS[which];
                    tvIso.setText(isoLabels[which]);
                });
                break;
            case R.id.ll_shutter_speed:
                choose(ctvShutterSpeedTitle, SHUTTER_LABELS, SHUTTER_VALUES, shutter, which -> {
                    shutter = SHUTTER_VALUES[which];
                    tvShutterSpeed.setText(SHUTTER_LABELS[which]);
                });
                break;
            case R.id.ll_aperture:
                // The model string chooses the value list: a Z1 gets auto, 2.1, 3.5 and 5.6, and
                // any other model only auto.
                String[] apertures = "RICOH THETA Z1".equals(thetaModel) ? APERTURES_Z1 : APERTURES;
                String[] apertureLabels = apertures.clone();
                apertureLabels[0] = SHUTTER_LABELS[0];
                choose(ctvApertureTitle, apertureLabels, apertures, aperture, which -> {
                    aperture = apertures[which];
                    tvAperture.setText(apertureLabels[which]);
                });
                break;
            default:
                break;
        }
    }

    /**
     * 单选对话框，标题在对话框打开期间显示为选中；选了新值后把参数设到相机。
     */
    private void choose(CheckedTextView title, String[] labels, String[] values, String current, OnChosen onChosen) {
        title.setChecked(true);
        // The preselected index comes from matching current against values. List.indexOf matches
        // null to null, so an unset ISO preselects "auto"; a value not in the list gives -1.
        itemDialog = MyAlertDialog.itemDialog(this, labels, Arrays.asList(values).indexOf(current), (dialog, which) -> {
            onChosen.chosen(which);
            // After the choice is stored, the dialog closes and applyParams sends the full
            // parameter set, not only the changed one.
            itemDialog.dismiss();
            applyParams();
        });
        // Fires on every dismissal, including back presses and taps outside, so the title does not
        // stay checked.
        itemDialog.setOnDismissListener(dialog -> title.setChecked(false));
        itemDialog.show();
    }

    private void showMode() {
        autoCheck.setChecked(isAuto);
        rlPanelTopAutoMenu.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        rlPanelTopManualMenu.setVisibility(isAuto ? View.GONE : View.VISIBLE);
    }

    /**
     * Storing a height also closes the height panel and brings back the main menu; an empty value
     * changes nothing.
     */
    private void setHeight(String value) {
        if (value.isEmpty()) {
            return;
        }
        height = value;
        showHeight();
        rlPanelBottomHeightMenu.setVisibility(View.GONE);
        rlPanelBottomMainMenu.setVisibility(View.VISIBLE);
    }

    private void showHeight() {
        ctvHeightIndoor.setChecked(HEIGHT_INDOOR.equals(height));
        ctvHeightOutdoor.setChecked(HEIGHT_OUTDOOR.equals(height));
        // Custom is checked whenever neither preset matches; for example, "1600" checks custom and
        // the label shows 1600.
        ctvHeightCustom.setChecked(!ctvHeightIndoor.isChecked() && !ctvHeightOutdoor.isChecked());
        if (ctvHeightIndoor.isChecked()) {
            tvHeight.setText(R.string.indoor);
        } else if (ctvHeightOutdoor.isChecked()) {
            tvHeight.setText(R.string.outdoor);
        } else {
            tvHeight.setText(height);
        }
    }

    private void takePicture() {
        // Ignores presses before the connection is made and while a shot is in progress.
        if (mCamera == null || thetaVersion == null || isShooting) {
            return;
        }
        // 上一张还在传时 GetThetaService 会丢掉新的请求
        if (forProject && GetThetaService.getIsGetting()) {
            showMessage(getString(R.string.wait_for_photo_transfer_finished));
            return;
        }
        isShooting = true;
        takePhotoBtn.setEnabled(false);
        rlPanelTop.setVisibility(View.GONE);
        // Cleared so that ids from an earlier shot are not taken for this one if the camera
        // reports no new object.
        mFileIds = null;
        if (forProject) {
            // 服务在上一张保存后会自行停止，这里确保拍完时它在运行
            startService(new Intent(this, GetThetaService.class));
        }
        // Parsed on the main thread before the request starts; a self-timer of 0 shows no
        // countdown.
        final int delay = Integer.parseInt(selfTimer);
        // takePicture only starts the shot and returns its result code; the captured ids and the
        // completion arrive later through mShootListener.
        Observable.fromCallable(() -> mCamera.takePicture(mShootListener, thetaVersion))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    if (result != HttpConnector.ShootResult.SUCCESS) {
                        showMessage(getString(R.string.take_photo_failed));
                        shootEnd();
                    } else if (delay > 0 && isShooting) {
                        startCount(delay);
                    }
                }, e -> {
                    KLog.e(e);
                    showMessage(getString(R.string.take_photo_failed));
                    shootEnd();
                });
    }

    /**
     * Callbacks run on HttpConnector's timer thread, so they only store data or post work to the
     * UI thread.
     */
    private final HttpEventListener mShootListener = new HttpEventListener() {
        @Override
        public void onCheckStatus(boolean newStatus) {
        }

        @Override
        public void onObjectChanged(String[] latestCapturedFileIds) {
            // Written here on the timer thread and read in onShot on the main thread; the field is
            // volatile so the main thread sees the latest array.
            mFileIds = latestCapturedFileIds;
        }

        @Override
        public void onCompleted() {
            // Moved to the UI thread because onShot touches views and starts Rx chains bound to
            // the activity.
            runOnUiThread(() -> onShot());
        }

        @Override
        public void onError(String errorMessage) {
            // Errors are only logged; the page keeps waiting for onCompleted or for a failed
            // result from takePicture.
            KLog.e(errorMessage);
        }
    };

    /**
     * 相机拍完：项目模式下通知 GetThetaService 把照片取回项目并关闭本页；否则带缩略图返回给 ThetaMActivity。
     */
    private void onShot() {
        // Clears the countdown and the shooting flag first, so a later shootEnd or a retry sees a
        // finished shot.
        stopCount();
        isShooting = false;
        String[] ids = mFileIds;
        // A JPEG id is required; the DNG id may be null when only JPEG was shot.
        if (ids == null || ids[0] == null) {
            showMessage(getString(R.string.take_photo_failed));
            shootEnd();
            return;
        }
        ImageRow row = new ImageRow();
        row.setFileId(ids[0]);
        row.setDngFileId(ids[1]);
        // Takes the text after the last '/': "dir/name.JPG" gives "name.JPG". With no '/',
        // lastIndexOf returns -1 and the whole id is kept.
        row.setFileName(ids[0].substring(ids[0].lastIndexOf('/') + 1));
        row.setIsPhoto(true);
        row.setHeight(height);
        if (forProject) {
            row.setIsLoadingTheta(true);
            // Project mode hands the row and the page's project data to GetThetaService through
            // EventBus and downloads nothing here. Settings are listed as ISO, shutter, exposure,
            // filter; manual mode writes "0" for an unset value, so ISO 200 with auto shutter
            // gives 200, 0, 0, off.
            GetThetaEvent event = new GetThetaEvent();
            event.type = 11;
            event.mImageRow = row;
            event.standUuid = standUuid;
            event.floorPlanPictureId = floorPlanPictureId;
            event.locationId = locationId;
            event.projectName = projectName;
            event.projectId = projectId;
            event.height = height;
            event.thetaVersion = thetaVersion;
            // 顺序为 ISO、快门、曝光补偿、模式（滤镜），与 GetThetaService 读取的一致
            event.settings = isAuto
                    ? Arrays.asList("0", "0", exposure, filter)
                    : Arrays.asList(iso != null ? iso : "0", shutter != null ? shutter : "0", "0", "off");
            event.thetaHeader = thetaHeader;
            event.thetaIp = thetaIp;
            event.thetaUserName = userName;
            event.thetaPassword = password;
            EventBus.getDefault().post(event);
            // Closes right after posting; the service started earlier does the transfer.
            finish();
            return;
        }
        // Album mode fetches the thumbnail on io and compresses it to JPEG at quality 100; a
        // missing bitmap yields an empty array.
        Observable.fromCallable(() -> {
            Bitmap thumb = mCamera.getThumb(ids[0], thetaVersion);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (thumb != null) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            return bos.toByteArray();
        })
                .subscribeOn(Schedulers.io())
                .doOnError(KLog::e)
                .onErrorReturnItem(new byte[0])
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(thumb -> {
                    // An empty array, from a missing bitmap or an error, becomes a null thumbnail,
                    // so ImageAdapter falls back to the file path or a blank cell.
                    row.setThumbnail(thumb.length > 0 ? thumb : null);
                    Intent data = new Intent();
                    data.putExtra("IMG_DATA", row);
                    // Returns the row as a Parcelable extra under IMG_DATA with the result code
                    // GLPhotoActivity.DEVICE_INTO.
                    setResult(GLPhotoActivity.DEVICE_INTO, data);
                    finish();
                }, KLog::e);
    }

    /**
     * Restores the controls after a failed or cancelled shot and reopens the preview if it is
     * enabled.
     */
    private void shootEnd() {
        isShooting = false;
        takePhotoBtn.setEnabled(true);
        rlPanelTop.setVisibility(View.VISIBLE);
        startLive();
    }

    private void startCount(int seconds) {
        countDownPageLayout.setVisibility(View.VISIBLE);
        countDownNumberText.setText(String.valueOf(seconds));
        // Example with 5 seconds: the text starts at 5, and each tick t shows 5 - 1 - t, so 4, 3,
        // 2, 1, 0, after which take(5) completes. The overlay stays until stopCount hides it.
        mCountDown = Observable.interval(1, TimeUnit.SECONDS)
                .take(seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> countDownNumberText.setText(String.valueOf(seconds - 1 - t)));
    }

    /**
     * Can run when no countdown exists, in which case it only hides the overlay.
     */
    private void stopCount() {
        if (mCountDown != null) {
            mCountDown.dispose();
            mCountDown = null;
        }
        countDownPageLayout.setVisibility(View.GONE);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SETTING) {
            return;
        }
        // raw+jpeg 下相机不能用滤镜，设置页已把滤镜关掉
        if (resultCode == RESULT_SETTING_FILTER && data != null && "off".equals(data.getStringExtra("filter"))) {
            filter = FILTERS[0];
            tvFilterMode.setText(filter);
        }
        // 设置页可能改了是否显示实时预览
        mJpegView.stopPlayback();
        startLive();
    }

    @Override
    protected void onDestroy() {
        // 绑定的视图在 super.onDestroy 中被清空，所以先停倒计时、预览和拍照状态轮询
        stopCount();
        mJpegView.stopPlayback();
        if (mCamera != null) {
            mCamera.timerCancel();
        }
        super.onDestroy();
    }
}
