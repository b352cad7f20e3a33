/*
 * Shows one project's floor plan with its station labels, a horizontal image strip and camera
 * controls, and hands data work to the injected presenter. initData loads the project from the
 * "projectId" extra (0 if absent), gives the presenter this activity and the plan view, then
 * builds the UI and requests the image list; the presenter answers through setAdapter,
 * showConfirmMenu, setCheckedImgName and the dialog methods. A self-reposting 1.5-second poll
 * keeps the camera-connection indicator current until onDestroy clears the main handler. EventBus
 * events about loaded and uploaded photos arrive on the main thread and are passed to the
 * presenter and the plan view.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerPlanOperationComponent;
import com.lorrabex.scan.di.module.PlanOperationModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.event.UploadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.PlanOperationContract;
import com.lorrabex.scan.mvp.presenter.PlanOperationPresenter;
import com.lorrabex.scan.mvp.ui.adapter.PlanOperationListAdapter;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.widget.PlanOperationView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 平面图操作
 */
public class PlanOperationActivity extends BaseActivity<PlanOperationPresenter> implements PlanOperationContract.View {
    //标识
    public static final int REQUEST_FACTORY_OPERATION = 0x1F4;
    public static final String PLAN_FILE_NAME = "plan";

    @BindView(R.id.btn_theta)
    ImageView btnTheta;//相机连接按钮
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;//取消标签绘制
    @BindView(R.id.btn_ok)
    ImageView btnOk;//确定标签绘制
    @BindView(R.id.ll_label_add)
    LinearLayout llLabelAdd;//绘制标签菜单
    @BindView(R.id.btn_link_mark)
    ImageView btnLinkMark;//绘制标签按钮
    @BindView(R.id.btn_take_photo)
    Button btnTakePhoto;
    @BindView(R.id.tv_checked_img)
    TextView tvCheckedImg;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.tv_theta_state)
    TextView tvThetaState;

    @BindView(R.id.btn_upload)
    ImageView btnUpload;
    @BindView(R.id.ll_upload)
    LinearLayout llUpload;
    @BindView(R.id.tv_scale)
    TextView tvScale;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.plan_operation_view)
    PlanOperationView pictureOperationView;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    /**
     * Created at construction on the main thread, so its Runnables run on the UI thread; it
     * carries the connection-status poll, and onDestroy clears it to stop that poll.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Cleared in onDestroy together with the main handler, so any callbacks posted to it do not
     * outlive the activity.
     */
    private Handler mBluetoothHandler = new Handler();


    private BroadcastReceiver mReceiver;
    /**
     * Set when a label is added successfully; on OK, if it is still set and the camera is
     * connected, a photo is taken right away. Cancel and OK both clear it.
     */
    private boolean mNeedShoot;
    /**
     * mProgressDialog is the general loading spinner, whose cancel aborts the presenter's running
     * task; progressDialog is the timed spinner used by showProgressDialog. Both are created
     * lazily and reused.
     */
    private ProgressDialog mProgressDialog, progressDialog;
    /**
     * Holds the pending timeout for progressDialog; it is null whenever no timeout is scheduled.
     */
    private Handler progressHandler;

    private static final boolean IS_IN_SAMPLE=true;

    public static final boolean IS_LIMITED=true;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // Builds the component with a module bound to this view and injects mPresenter, which
        // every later method relies on.
        DaggerPlanOperationComponent
                .builder()
                .appComponent(appComponent)
                .planOperationModule(new PlanOperationModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_plan_operation;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The working project must be set first, because initView reads its name and scale through
        // getWorkingProject.
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(getIntent().getLongExtra("projectId", 0)));

        // The activity and plan view are handed to the presenter before any presenter call that
        // loads or shows data.
        mPresenter.setActivity(this);
        mPresenter.setPictureOperationView(pictureOperationView);
        mPresenter.initAdapter();
        initView();


        //初始化相关数据
        mPresenter.getOperationImgList();

        // The first call starts the repeating connection-status poll.
        initThetaConnectState();


    }

    private void initView() {
        // The scale text starts invisible and the upload row is removed from the layout;
        // setPlanScale below still fills in the scale text.
        tvScale.setVisibility(View.INVISIBLE);
        llUpload.setVisibility(View.GONE);
        // 项目名
        tvProjectName.setText(mPresenter.getWorkingProject().getProjectName());
        // setPlanScale both shows the value and writes it back through updatePlanScale, so opening
        // the screen pushes the stored scale to the presenter once.
        setPlanScale(mPresenter.getWorkingProject().getPlanScale());
        // The presenter receives label-change and label-click callbacks directly from the plan
        // view.
        pictureOperationView.setLabelChangedListener(mPresenter);
        pictureOperationView.setLabelClickedListener(mPresenter);
    }

    private void initThetaConnectState() {
        //判断相机是否已连接
        if (DeviceStateManager.getInstance().isThetaConnected()) {
            tvThetaState.setText(getString(R.string.connected));
            btnTheta.setImageResource(R.drawable.theta_connected_img);
        } else {
            tvThetaState.setText(getString(R.string.not_connected));
            btnTheta.setImageResource(R.drawable.theta_not_connected_img);
        }
        //每1.5秒刷新一次连接状态
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initThetaConnectState();
            }
        }, 1500);
    }

    @Override
    public void showLoading() {
        // Created once and reused. Back-press cancel calls terminateRunningTask, and touches
        // outside the dialog do not dismiss it.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(dialog -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden, so onDestroy can call
        // it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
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
    public void setAdapter(PlanOperationListAdapter adapter) {
        // The horizontal layout manager is replaced every time an adapter is set.
        initRecyclerView();
        mRecyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
    }

    @OnClick({R.id.btn_project_setting, R.id.btn_theta, R.id.btn_upload,
            R.id.btn_import_pictures, R.id.btn_take_photo, R.id.btn_ok,
            R.id.btn_cancel, R.id.btn_label_add, R.id.btn_link_mark,
            R.id.tv_preview, R.id.tv_label, R.id.tv_scale,
            R.id.btn_import_plan})
    public void OnClick(View view) {
        // Actions that open another screen or import files refuse to run while the plan view is in
        // point-select mode, and imports also wait for GetThetaService's transfer flag.
        switch (view.getId()) {
            case R.id.btn_project_setting://跳转到项目设置界面
                // 在设置标签模式下不能点击该按钮
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                Intent intent = new Intent(this, FactoryProjectSettingActivity.class);
                intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
                launchActivity(intent);
                break;
            case R.id.btn_theta://与theta进行连接管理
                mPresenter.connectToTheta(null);
                break;
            case R.id.btn_upload://上传样本数据
                // Uploading requires every image to be uploaded first. Confirming the dialog calls
                // payForNewStations, and cancelling only logs.
                if (!mPresenter.getIsImageAllUploaded()) {
                    showMessage(getString(R.string.imgs_have_not_all_uploaded));
                    return;
                }
                MyAlertDialog.chooseDialog(this, R.string.upload_marklist, getString(R.string.upload_marklist_tip),
                        new DialogListener() {
                            @Override
                            public void okListener() {
                                mPresenter.payForNewStations();
                            }

                            @Override
                            public void cancleListener() {
                                KLog.i("Cancel upload!");
                            }
                        });
                break;

            case R.id.btn_import_pictures://导入全景图
                // 在设置标签模式下不能点击该按钮
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                // GetThetaService.getIsGetting is a static flag, so this check covers transfers
                // started from any screen.
                if (GetThetaService.getIsGetting()) {
                    showMessage(getString(R.string.wait_for_photo_transfer_finished));
                    return;
                }
                importPictures();
                break;
            case R.id.btn_take_photo://相机实际拍照
                takeThetaPhoto();
                break;
            case R.id.btn_ok://拍照导图标签确认
                // The menu is hidden only when operationConfirm returns true; otherwise the OK and
                // cancel buttons stay visible. Example: after a successful label add sets
                // mNeedShoot, OK hides the menu and clears the flag, and a photo is taken only if
                // the camera is connected at that moment.
                if (pictureOperationView.operationConfirm()) {
                    showConfirmMenu(false);
                    if (mNeedShoot) {
                        mNeedShoot = false;
                        if (DeviceStateManager.getInstance().isThetaConnected()) {
                            takeThetaPhoto();
                        }
                    }
                }
                break;
            case R.id.btn_cancel://拍照导图标签取消
                // The pending shot is cleared before the plan view's operation is cancelled, so a
                // later OK cannot trigger a photo.
                mNeedShoot = false;
                showConfirmMenu(false);
                pictureOperationView.operationCancel();
                break;
            case R.id.btn_link_mark:
            case R.id.btn_label_add://绘制图标
                // Both buttons share this path. Only when addLabel(null) succeeds are the shot
                // queued and the OK/cancel buttons shown.
                if (mPresenter.addLabel(null)) {
                    mNeedShoot = true;
                    showConfirmMenu(true);
                }
                break;
            case R.id.tv_preview://预览
                // Uses the trimmed file name from the checked-image text, which setCheckedImgName
                // sets to "" when no image is checked.
                mPresenter.previewImgByName(tvCheckedImg.getText().toString().trim());
                break;
            case R.id.tv_label://跳转到标签管理  修改
                startActivity(new Intent(PlanOperationActivity.this,
                        PlanLabelOperationActivity.class)
                        .putExtra("projectId", mPresenter.getWorkingProject().getId()));
                break;
            case R.id.tv_scale:
                //输入比例尺
                new MaterialDialog.Builder(this)
                        .input(null, String.valueOf(mPresenter.getWorkingProject().getPlanScale()), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .inputRange(1, 7)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .positiveText(getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Parsing happens only on the positive button. Text that
                                // Float.valueOf rejects is ignored and leaves the scale unchanged,
                                // while "2.5" becomes setPlanScale(2.5f).
                                if (dialog.getInputEditText() != null) {
                                    Float scale;
                                    try {
                                        scale = Float.valueOf(dialog.getInputEditText().getText().toString());
                                    } catch (NumberFormatException e) {
                                        scale = null;
                                    }
                                    if (scale != null) {
                                        setPlanScale(scale);
                                    }
                                }
                            }
                        })
                        .negativeText(getString(R.string.cancel))
                        .show()
                        .getInputEditText()
                        .setFilters(new InputFilter[]{mPresenter.mNumFilter});
                break;
            case R.id.btn_import_plan://导入平面图
                // 在设置标签模式下不能点击该按钮
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                if (GetThetaService.getIsGetting()) {
                    showMessage(getString(R.string.wait_for_photo_transfer_finished));
                    return;
                }
                importPlan();
                break;
            default:
                break;

        }
    }


    private void takeThetaPhoto() {
        // Same gates as the imports, plus a selected label: a checked label id below 0 means no
        // station is selected.
        if (pictureOperationView.getIsSelectPointMode()) {//正在设置标签
            showMessage(getString(R.string.please_exit_mark_mode));
            return;
        }
        if (GetThetaService.getIsGetting()) {
            showMessage(getString(R.string.wait_for_photo_transfer_finished));
            return;
        }
        if (pictureOperationView.getCheckedLabelId() < 0) {
            showMessage("请选择要拍摄的站点");
            return;
        }
        String thetaIp = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
        String password = DeviceUtils.getInstance().getThetaDevice().num;
        String userName = "THETA" + DeviceUtils.getInstance().getThetaDevice().username;

        Intent intent = new Intent(this, TakePhotoActivity.class);
        // The photo screen receives an empty standing-position UUID and a floor-plan picture id of
        // 0L, with the checked label id as its location.
        intent.putExtra("standingPositionUUID", "");
        intent.putExtra("locationId", pictureOperationView.getCheckedLabelId());
        intent.putExtra("floorPlanPictureId", 0L);
        intent.putExtra("projectName", mPresenter.getWorkingProject().getProjectName());
        intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
        intent.putExtra("thetaIp", thetaIp);
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        startActivity(intent);
    }


    /**
     * 导入图片
     */
    private void importPictures() {
        Intent intent = new Intent(PlanOperationActivity.this,
                PictureSelectorActivity.class);
        intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
        // Both pickers use the same request code; onActivityResult tells them apart by the "type"
        // extra in the returned intent.
        startActivityForResult(intent, REQUEST_FACTORY_OPERATION);
    }

    /**
     * 导入平面图
     */
    private void importPlan() {
        Intent intent = new Intent(PlanOperationActivity.this,
                PictureSelectorActivity.class);
        intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
        // Passing TYPE_PLAN switches the picker into plan-import mode, and the same value is
        // expected back in the result.
        intent.putExtra("type", PictureSelectorActivity.TYPE_PLAN);
        startActivityForResult(intent, REQUEST_FACTORY_OPERATION);
    }

    private void setPlanScale(float aFloat) {
        // Locale.CHINA fixes a dot as the decimal separator and the format keeps two decimals, so
        // 1.234 is shown as 1.23. updatePlanScale still receives the full float.
        tvScale.setText(String.format(Locale.CHINA, "比例尺：%.2f米/单元格", aFloat));
        mPresenter.updatePlanScale(aFloat);
    }


    @Override
    public void showConfirmMenu(boolean isShow) {
        // Hidden buttons use INVISIBLE rather than GONE, so the layout keeps their space and does
        // not shift.
        if (isShow) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setCheckedImgName(String name) {
        // Posted through runOnUiThread so the caller may be on any thread; a null name clears the
        // text.
        runOnUiThread(() -> tvCheckedImg.setText(name == null ? "" : name));

    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // Lets the presenter bind its Rx streams to this activity's lifecycle through RxLifecycle,
        // so they end when the activity reaches the matching lifecycle event.
        return bindToLifecycle();
    }

    @Override
    public void showProgressDialog(String message, int max, DialogInterface.OnCancelListener cancelListener) {
        // The message and cancel listener are set only when the dialog is first created; later
        // calls just show it again and schedule a new timeout.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            // On a user cancel, the caller's listener runs first and then any pending timeout is
            // dropped.
            progressDialog.setOnCancelListener(dialog -> {
                cancelListener.onCancel(dialog);
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler = null;
                }
            });
        }
        progressDialog.show();
        // The timeout is max seconds: with max 10, after 10000 ms a still-showing dialog is
        // cancelled. That fires the cancel listener, which clears progressHandler, and then the
        // device-not-found message is shown.
        progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    showMessage(getString(R.string.bt_device_not_found));
                }
            }
        }, max * 1000);
    }

    @Override
    public void hideProgressDialog() {
        // The timeout is removed before dismissing. dismiss() does not fire the cancel listener,
        // so the caller's listener is not called on this path.
        if (progressDialog != null) {
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(LoadThetaEvent event) {
        // Types 1 and 4 add a thumbnail for the image, type 2 refreshes the presenter's data, and
        // other types are ignored.
        switch (event.type) {
            case 1:
            case 4:
                mPresenter.addThumb(event.mImageRow);
                break;
            case 2:
                mPresenter.notifyDatas();
                break;
            case 3:
                // The image is bound to its label on the plan, the presenter's record is updated,
                // and the checked name is refreshed if the image belongs to the selected label.
                // StandEvent(10) is then posted for other subscribers.
                pictureOperationView.bindImgToLabel(event.mImageRow.getLocationId(),
                        event.mImageRow.getOriginalFileName());
                mPresenter.updateNewImgInfo(event.mImageRow);
                if (event.mImageRow.getLocationId() == pictureOperationView.getCheckedLabelId()) {
                    setCheckedImgName(event.mImageRow.getOriginalFileName());
                }
                EventBus.getDefault().post(new StandEvent(10));
                break;
        }
    }


    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(UploadThetaEvent event) {
        // Types 1000, 1001 and 1002 set the image's upload status to started, done or
        // progress-updated; any other type is ignored.
        switch (event.type) {
            case 1000:
                mPresenter.setImageStatusUploadStart(event.mImageRow);
                break;
            case 1001:
                mPresenter.setImageStatusUploadDone(event.mImageRow);
                break;
            case 1002:
                mPresenter.setImageStatusUploadProgressUpdated(event.mImageRow);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both imports use REQUEST_FACTORY_OPERATION, and only RESULT_PICTURE_SELECTOR triggers a
        // reload. A returned "type" of 1 means the plan changed; anything else, including null
        // data, reloads the image list.
        if (requestCode == REQUEST_FACTORY_OPERATION && resultCode == PictureSelectorActivity.RESULT_PICTURE_SELECTOR) {
            if (data != null && data.getIntExtra("type", 0) == PictureSelectorActivity.TYPE_PLAN)
                mPresenter.updatePlan();
            else mPresenter.getOperationImgList();
        }
    }


    @Override
    protected void onDestroy() {
        // Teardown order: stop the poll, unregister a receiver if one is set, clear the second
        // handler, close both dialogs, and recycle the plan view before super.onDestroy.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mBluetoothHandler.removeCallbacksAndMessages(null);
        hideProgressDialog();
        hideLoading();
        if (pictureOperationView != null) {
            pictureOperationView.recycle();
        }
        super.onDestroy();
    }
}
