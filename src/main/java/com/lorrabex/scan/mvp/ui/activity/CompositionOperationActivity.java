/*
 * Screen for one composition project: it loads the project named by the "projectId" extra, hands
 * it to the presenter, shows the project's location images in a horizontal list and its material
 * images in a three-column grid, and polls the THETA connection state every 1.5 s. Button taps
 * start photo capture in TakePhotoActivity, picture import in PictureSelectorActivity, upload
 * confirmation, merging or project settings, and both lists are reloaded when the selector returns
 * with its result code. Image and upload events from the event bus arrive on the main thread and
 * are forwarded to the presenter, which holds the project and list data. onDestroy stops the
 * polling and closes any open dialog.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerCompositionOperationComponent;
import com.lorrabex.scan.di.module.CompositionOperationModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.event.UploadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.CompositionOperationContract;
import com.lorrabex.scan.mvp.presenter.CompositionOperationPresenter;
import com.lorrabex.scan.mvp.ui.adapter.CompositionListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.CompositionMaterialListAdapter;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Implements the contract's View so the presenter can drive dialogs, adapters and navigation
 * through this activity.
 */
public class CompositionOperationActivity extends BaseActivity<CompositionOperationPresenter> implements
        CompositionOperationContract.View {

    @BindView(R.id.rv_material)
    RecyclerView mMaterialRecyclerView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_theta_state)
    TextView tvThetaState;
    @BindView(R.id.btn_theta)
    ImageView btnTheta;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;

    /**
     * Spinner for presenter tasks, created lazily by showLoading and reused; cancelling it stops
     * the running task.
     */
    private ProgressDialog mProgressDialog;

    private BroadcastReceiver mReceiver;
    /**
     * Separate spinner used by showProgressDialog, with its own timeout tracked in
     * progressHandler.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the pending timeout of progressDialog; it is set to null once the dialog is cancelled
     * or hidden, so an old timeout cannot fire later.
     */
    private Handler progressHandler;
    /**
     * Runs the 1.5 s connection-state poll; it is created with the activity on the main thread, so
     * its callbacks run on the UI thread and may update views.
     */
    private Handler mMainHandler = new Handler();

    /**
     * Request code for the picture selector; onActivityResult matches it before reloading the
     * lists.
     */
    public static final int REQUEST_COMPOSITION_OPERATION = 456;


    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerCompositionOperationComponent //如找不到该类,请编译一下项目
                .builder()
                .appComponent(appComponent)
                .compositionOperationModule(new CompositionOperationModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_composition_operation;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        //获得项目信息
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(getIntent().getLongExtra("projectId", 0L)));
        // The presenter gets this activity before it builds the adapters and loads the lists.
        mPresenter.setActivity(this);
        mPresenter.initAdapter();
        // initView reads the working project's name, so the project has to be set before this
        // call.
        initView();
        // Both lists are loaded once here and again after the picture selector returns.
        mPresenter.getMaterialImgList();
        mPresenter.getOperationImgList();
        //检查theta连接状态,显示在页面上
        initThetaConnectState();
    }

    private void initView() {
        tvProjectName.setText(mPresenter.getWorkingProject().getProjectName());
    }

    /**
     * Reads DeviceStateManager's flag, updates the label and icon, then reposts itself every 1500
     * ms; the loop ends only when onDestroy clears mMainHandler.
     */
    private void initThetaConnectState() {
        if (DeviceStateManager.getInstance().isThetaConnected()) {
            tvThetaState.setText(getString(R.string.connected));
            btnTheta.setImageResource(R.drawable.theta_connected_img);
        } else {
            tvThetaState.setText(getString(R.string.not_connected));
            btnTheta.setImageResource(R.drawable.theta_not_connected_img);
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initThetaConnectState();
            }
        }, 1500);
    }


    /**
     * The dialog is built once and reused; the back key cancels it, which calls
     * terminateRunningTask, while touches outside it are ignored.
     */
    @Override
    public void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(di -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    /**
     * The null check lets hideLoading run before any showLoading, as onDestroy may do.
     */
    @Override
    public void hideLoading() {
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

    /**
     * Layout managers are attached before the adapters so both lists can lay out as soon as data
     * arrives.
     */
    @Override
    public void setAdapter(CompositionListAdapter adapter, CompositionMaterialListAdapter materialAdapter) {
        initRecyclerView();
        mRecyclerView.setAdapter(adapter);
        mMaterialRecyclerView.setAdapter(materialAdapter);
    }


    private void initRecyclerView() {
        //点位图片列表的recyclerView初始化
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Location images scroll in a single horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //素材RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Materials use three columns per row and scroll vertically.
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMaterialRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * One handler for six views; the binding class routes each view's click here, and the switch
     * picks the action by view id.
     */
    @OnClick({R.id.btn_theta, R.id.btn_take_photo, R.id.btn_import_pictures, R.id.btn_upload, R
            .id.tv_composite, R.id.btn_project_setting})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_theta:
                mPresenter.connectToTheta(null);
                break;
            // Location id 0: the shot becomes a composite, as an import with id 0 does.
            case R.id.btn_take_photo:
                takeThetaPhoto(0L);
                break;
            case R.id.btn_import_pictures:
                // Import is refused while GetThetaService is still transferring photos; a message
                // asks the user to wait.
                if (GetThetaService.getIsGetting()) {
                    showMessage(getString(R.string.wait_for_photo_transfer_finished));
                    return;
                }
                importMaterial(0L);
                break;
            case R.id.btn_upload:
                // Confirmation is offered only when the presenter reports every image uploaded; on
                // OK the presenter's payForNewStations runs, and cancel only logs.
                if (!mPresenter.getIsImageAllUploaded()) {
                    showMessage(getString(R.string.imgs_have_not_all_uploaded));
                } else {
                    MyAlertDialog.chooseDialog(this, R.string.upload_marklist, getString(R.string
                            .upload_marklist_tip), new DialogListener() {
                        @Override
                        public void okListener() {
                            mPresenter.payForNewStations();
                        }

                        @Override
                        public void cancleListener() {
                            KLog.i("Cancel upload!");
                        }
                    });
                }
                break;
            case R.id.tv_composite:
                mPresenter.merge();
                break;
            case R.id.btn_project_setting:
                // The settings screen receives the project id under the same "projectId" key that
                // this screen reads.
                Intent intent = new Intent(this, FactoryProjectSettingActivity.class);
                intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
                launchActivity(intent);
                break;
        }
    }

    private void takeThetaPhoto(long l) {
        if (GetThetaService.getIsGetting()) {
            showMessage(getString(R.string.wait_for_photo_transfer_finished));
            return;
        }
        String thetaIp = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
        String thetaPassword = DeviceUtils.getInstance().getThetaDevice().num;
        String thetaUserName = "THETA" + DeviceUtils.getInstance().getThetaDevice().username;

        Intent intent = new Intent(this, TakePhotoActivity.class);
        intent.putExtra("standingPositionUUID", "");
        intent.putExtra("floorPlanPictureId", 0L);
        intent.putExtra("locationId", l);
        intent.putExtra("projectName", mPresenter.getWorkingProject().getProjectName());
        intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
        intent.putExtra("thetaIp", thetaIp);
        intent.putExtra("userName", thetaUserName);
        intent.putExtra("password", thetaPassword);
        startActivity(intent);
    }

    @Override
    public void importMaterial(long loadTheta) {
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        intent.putExtra("projectId", mPresenter.getWorkingProject().getId());
        intent.putExtra("type", PictureSelectorActivity.TYPE_COMPOSITION);
        intent.putExtra("locationId", loadTheta);
        this.startActivityForResult(intent, REQUEST_COMPOSITION_OPERATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the selector's RESULT_PICTURE_SELECTOR triggers a reload; any other result code
        // leaves the lists unchanged.
        if (requestCode == REQUEST_COMPOSITION_OPERATION && resultCode == PictureSelectorActivity.RESULT_PICTURE_SELECTOR) {
            mPresenter.getMaterialImgList();
            mPresenter.getOperationImgList();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override
    public void showProgressDialog(String message, int timeoutSeconds, DialogInterface.OnCancelListener
            cancelListener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.setOnCancelListener(dialog -> {
                cancelListener.onCancel(dialog);
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler = null;
                }
            });
        }

        progressDialog.show();

        // Each call creates a new handler that holds only this call's timeout.
        progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips a dialog that was already hidden; cancel() is used rather than
                // dismiss() so the cancel listener runs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    showMessage(getString(R.string.bt_device_not_found));
                }
            }
        }, timeoutSeconds * 1000);

    }

    @Override
    public void hideProgressDialog() {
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

    @Override
    public void takeMaterial(long loadTheta) {
        takeThetaPhoto(loadTheta);
    }

    /**
     * Runs on the main thread; event types 1 and 4 both add a thumbnail, 2 goes to notifyDatas, 3
     * to updateNewImgInfo, and other types are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(LoadThetaEvent messageEvent) {
        switch (messageEvent.type) {
            case 1:
            case 4:
                mPresenter.addThumb(messageEvent.mImageRow);
                break;
            case 2:
                mPresenter.notifyDatas(messageEvent.mImageRow);
                break;
            case 3:
                mPresenter.updateNewImgInfo(messageEvent.mImageRow);
                break;
            default:
                break;
        }
    }

    /**
     * Upload events are routed by type, 1000 to the start setter, 1001 to done and 1002 to
     * progress, each with the event's image row; other types are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(UploadThetaEvent messageEvent) {
        switch (messageEvent.type) {
            case 1000:
                mPresenter.setImageStatusUploadStart(messageEvent.mImageRow);
                break;
            case 1001:
                mPresenter.setImageStatusUploadDone(messageEvent.mImageRow);
                break;
            case 1002:
                mPresenter.setImageStatusUploadProgressUpdated(messageEvent.mImageRow);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks ends the polling loop; without it the reposting runnable would
        // keep the activity and its views alive. Both dialogs are then dismissed so no window
        // outlives the activity.
        mMainHandler.removeCallbacksAndMessages(null);
        hideProgressDialog();
        hideLoading();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
