/*
 * Runs a camera capture screen for one factory project. The project is looked up from the
 * "projectUid" extra and set on the presenter, which also supplies the three-column grid of
 * temporary images and starts the camera status. Button clicks are routed to presenter actions.
 * Actions that need the camera are blocked until the presenter reports it ready, and deletions are
 * confirmed through a dialog. The presenter calls back through the view methods to update the
 * connection text, enable buttons, show battery and free space, and run work on the UI thread. A
 * QR scan started here returns its text, which the presenter uses to find and join the camera's
 * Wi-Fi.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerTakePhoto2Component;
import com.lorrabex.scan.di.module.TakePhoto2Module;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.TakePhoto2Contract;
import com.lorrabex.scan.mvp.presenter.TakePhoto2Presenter;
import com.hozo.camera.library.cameramanager.HZSystemInfoModel;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.jalnevo.listener.DialogListener;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.Locale;

public class TakePhoto2Activity extends BaseActivity<TakePhoto2Presenter> implements TakePhoto2Contract.View {
    /**
     * Created lazily by showLoading and then reused; cancelling it stops the presenter's running
     * task.
     */
    private ProgressDialog mProgressDialog;

    @BindView(R.id.btn_temp_delete)
    ImageButton btnTempDelete;
    @BindView(R.id.btn_scan_wifi)
    TextView btnScanWifi;

    @BindView(R.id.btn_camera_delete)
    ImageButton btnCameraDelete;
    @BindView(R.id.take_photo_btn)
    Button btnTakePhoto;
    @BindView(R.id.btn_reset)
    ImageButton btnReset;

    @BindView(R.id.btn_finished)
    ImageButton btnFinished;
    @BindView(R.id.btn_connect)
    Button btnConnect;
    @BindView(R.id.selectorRecyclerView)
    RecyclerView mSelectorRecyclerView;
    @BindView(R.id.tv_camera_state)
    TextView tvCameraState;
    @BindView(R.id.tv_battery_info)
    TextView tvBatteryInfo;
    @BindView(R.id.tv_capacity_info)
    TextView tvCapacityInfo;
    /**
     * Blocks a second scanner launch while one is pending; it is cleared when the scan result
     * comes back.
     */
    private boolean mScanning = false;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerTakePhoto2Component
                .builder()
                .appComponent(appComponent)
                .takePhoto2Module(new TakePhoto2Module(this))
                .build()
                .inject(this);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Long.MAX_VALUE marks a missing extra, and in that case the screen closes before the
        // presenter is given anything.
        long projectUid = this.getIntent().getLongExtra("projectUid", Long.MAX_VALUE);
        if (projectUid == Long.MAX_VALUE) {
            KLog.e("error project uid!");
            killMyself();
            return;
        }

        // The working project is set before the adapter and the temp image list are requested from
        // the presenter.
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectByUid(projectUid));

        initAdapter();
        mPresenter.getXhwTempImageList();
        mPresenter.initCameraStatus();
    }

    private void initAdapter() {
        // Three images per row; the adapter instance comes from the presenter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mSelectorRecyclerView.setLayoutManager(gridLayoutManager);
        mSelectorRecyclerView.setAdapter(mPresenter.getXhwTempImageListAdapter());
    }

    @Override
    public void showLoading() {
        // Built once. Back press cancels it, which calls terminateRunningTask, but a touch outside
        // does not.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(TakePhoto2Activity.this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(dialogInterface -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while the dialog is showing don't stack dialogs.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing before the first showLoading, while the dialog is still null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        // A null message throws here before any snackbar is shown.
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
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_take_photo2;
    }

    @OnClick({R.id.btn_connect, R.id.btn_camera_delete, R.id.take_photo_btn, R.id.btn_finished, R.id.btn_temp_delete, R.id.btn_reset, R.id.btn_scan_wifi})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                mPresenter.connectToCamera();
                break;
            case R.id.btn_camera_delete:
                // Deleting camera photos and taking a photo both need a ready camera; otherwise
                // only a prompt is shown.
                if (mPresenter.getIsCameraNotReady()) {
                    showMessage("请先连接相机");
                    return;
                }
                MyAlertDialog.chooseDialog(this, 0, "是否确定清空相机图片", new DialogListener() {

                    @Override
                    public void okListener() {
                        mPresenter.deleteAllPhotosInCamera();
                    }

                    @Override
                    public void cancleListener() {

                    }
                });

                break;
            case R.id.take_photo_btn:
                if (mPresenter.getIsCameraNotReady()) {
                    showMessage("请先连接相机");
                    return;
                }
                mPresenter.takePhoto();

                break;
            case R.id.btn_temp_delete:
                // The confirmation dialog appears only when temp images exist; otherwise a notice
                // is shown instead.
                if (mPresenter.hasTempImages()) {
                    MyAlertDialog.chooseDialog(this, 0, "是否确定删除选中照片", new DialogListener() {

                        @Override
                        public void okListener() {
                            mPresenter.deleteSelectedImages();
                        }

                        @Override
                        public void cancleListener() {

                        }
                    });
                } else {
                    showMessage("临时图片库中没有照片");
                }

                break;
            case R.id.btn_finished:

                // Adds the selected temp images to the working project; no camera readiness check
                // is made for this.
                mPresenter.addSelectedImageToProject();

                break;
            case R.id.btn_scan_wifi:
                // While a scan is pending, further taps are ignored until onActivityResult clears
                // the flag.
                if (mScanning) {
                    break;
                }
                mScanning = true;
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                break;
            case R.id.btn_reset:
                mPresenter.resetCameraPosition();
                break;

        }
    }

    @Override
    public void setCameraConnectState(boolean b) {
        // When connected, the label changes and the button is disabled so connect can't be pressed
        // again. When disconnected, the button is enabled again.
        if (b) {
            btnConnect.setText(R.string.connected);
            btnConnect.setEnabled(false);
        } else {
            btnConnect.setText(R.string.not_connected_2);
            btnConnect.setEnabled(true);
        }
    }

    @Override
    public void setTakePhotoButtonEnable(boolean enable) {
        btnTakePhoto.setEnabled(enable);
    }


    @Override
    public void setOperationEnable(boolean enable) {
        // Covers five buttons; the capture and connect buttons are controlled by their own
        // methods.
        btnTempDelete.setEnabled(enable);
        btnReset.setEnabled(enable);
        btnCameraDelete.setEnabled(enable);
        btnScanWifi.setEnabled(enable);
        btnFinished.setEnabled(enable);
    }

    @Override
    public void setCameraState(String str) {
        tvCameraState.setText(str);
    }

    @Override
    public void runOnUI(Runnable runnable) {
        // Lets the presenter post view updates from background threads.
        runOnUiThread(runnable);
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // RxLifecycle transformer that ends a stream in step with this activity's lifecycle, so
        // presenter subscriptions stop with the screen.
        return this.bindToLifecycle();
    }

    @Override
    public void updateCameraSystemInfo(HZSystemInfoModel hzSystemInfoModel) {
        // %% prints a literal percent sign, so a value of 85 shows as "85%". Locale.CHINA fixes
        // the number formatting.
        tvBatteryInfo.setText(String.format(Locale.CHINA, "%d%%", hzSystemInfoModel.mBatteryPercent));
        tvCapacityInfo.setText(String.format(Locale.CHINA, "%d%%", hzSystemInfoModel.mMemoryFreeSpacePercent));
    }

    /**
     * Identifies the QR scanner's result in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            // The flag is cleared for any result, cancel included, so the scan button works again.
            mScanning = false;
            //扫描二维码回传
            if (resultCode == RESULT_OK && data != null) {
                //获取扫描结果
                String result = data.getStringExtra("codedContent");
                // The scanned text is passed unchanged to the presenter, which searches for and
                // joins the matching camera Wi-Fi.
                mPresenter.findAndConnectToCameraWifi(result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any visible progress dialog before the window is torn down, so it does not
        // outlive the activity.
        hideLoading();
        super.onDestroy();
    }
}
