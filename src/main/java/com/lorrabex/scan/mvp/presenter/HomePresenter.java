/*
 * Drives the home screen of the scanning app. It loads the signed-in user's lease order and the
 * server's project list, merges that list with projects stored in the local database, and opens
 * the matching operation screen when a project is tapped. It also starts and ends timed billing,
 * registers, refreshes and fetches the bound camera equipment on the server, scans the projects
 * folder on storage so the user can free space taken by cached images, and switches the app
 * language. Network and file work runs on the io scheduler and results are handled on the main
 * thread, with disposables kept so the work can be cut off. The first showProjectList call goes
 * through initLeaseOrderInfo, which sets mInitialized and then fetches the project list;
 * getSpaceUsageList needs that list because it reads project names from projectsInServerMap.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.event.RealtimeBillingEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.contract.HomeContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactorySkyOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.TakePhoto2Activity;
import com.lorrabex.scan.mvp.ui.activity.WebViewActivity;
import com.lorrabex.scan.mvp.ui.adapter.FactoryProjectListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.ReleaseSpaceListAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.FactoryProjectInteractor;
import com.lorrabex.scan.retrofit.response.LeaseOrderInteractor;
import com.lorrabex.scan.retrofit.response.PhotographicEquipmentInteractor;
import com.lorrabex.scan.service.RealtimeBillingService;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.FileUtils;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.AppLanguageUtils;
import com.jess.arms.utils.SDCardHelper;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.yzq.zxinglibrary.encode.CodeCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

/**
 * Presenter scoped to one activity; mRootView is cast to Activity for dialogs, intents and
 * recreate, so the view given to it has to be an Activity.
 */
@ActivityScope
public class HomePresenter extends BasePresenter<HomeContract.Model, HomeContract.View>
        implements FactoryProjectListAdapter.OnItemClickListener, FactoryProjectListAdapter.OnItemLongClickListener, ReleaseSpaceListAdapter.OnCheckedChangedListener {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;
    private FactoryConstant mConstant;
    private FactoryProjectDb mFactoryProjectDb;
    private ThetaDao mThetaDao;
    private LabelDb mLabelDb;
    private FactoryProjectListAdapter mAdapter;
    /**
     * Backing list handed to FactoryProjectListAdapter; it is cleared and refilled in place and
     * followed by notifyDataSetChanged, rather than being reassigned.
     */
    private List<FactoryProject> mList = new ArrayList<>();
    /**
     * Holds whichever of the lease order request and the project list request ran last;
     * terminateRunningTask and onDestroy dispose it.
     */
    private Disposable disposableGetList;
    /**
     * Set once the server project list has loaded; getSpaceUsageList refuses to scan until then,
     * because it needs the names in projectsInServerMap.
     */
    private boolean isProjectListGot = false;
    /**
     * Maps a project uid, as text, to its name from the server; the space scan looks up cache
     * folder names here.
     */
    private Map<String, String> projectsInServerMap = new HashMap<>();
    /**
     * Scan for cached image folders; disposed when its progress dialog is dismissed, so backing
     * out of the dialog stops a scan still running.
     */
    private Disposable disposableReleaseSpace;
    /**
     * Rows of the release-space list, shared with mReleaseListAdapter; rows are added only on the
     * main thread after a scan reports success.
     */
    private List<ReleaseSpaceListAdapter.Interactor> mReleaseList = new ArrayList<>();
    private ReleaseSpaceListAdapter mReleaseListAdapter;
    /**
     * Deletion of checked image folders; nulled on success so the dialog's dismiss listener can
     * tell a finished deletion from a user cancel.
     */
    private Disposable disposableReleaseSpace2;
    /**
     * Becomes true once the lease order request gets a code 0 or -3 reply; after that
     * showProjectList fetches only the project list.
     */
    private boolean mInitialized = false;
    /**
     * Holds whichever of the leaseStart and leaseEnd requests ran last.
     */
    private Disposable mBillingDisposable;
    /**
     * Whether timed billing is on; it is set through setIsInTheBilling so the enabled state of the
     * view and the adapter follows it.
     */
    private boolean mInTheBilling;
    /**
     * Language picker, kept in a field so that its own item listener can dismiss it.
     */
    private AlertDialog alertDialog;

    //最低空间要求
    private static final long WARNING_FREESPACE_SIZE = 2048;

    /**
     * Fixed value that checkPassword compares input against.
     */
    private static final String PASSWORD = "123456";

    @Inject
    public HomePresenter(HomeContract.Model model, HomeContract.View rootView
            , RxErrorHandler handler, Application application
            , ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        // The three database helpers are built here rather than injected, one instance of each per
        // presenter.
        mFactoryProjectDb = new FactoryProjectDb();
        mThetaDao = new ThetaDao();
        mLabelDb = new LabelDb();
    }

    @Override
    public void onDestroy() {
        // Drops references and cancels the three requests tracked by name; the billing and device
        // requests were passed to addDispose instead and are not disposed here by name.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        if (disposableGetList != null) {
            disposableGetList.dispose();
            disposableGetList = null;
        }
        if (disposableReleaseSpace != null) {
            disposableReleaseSpace.dispose();
            disposableReleaseSpace = null;
        }
        if (disposableReleaseSpace2 != null) {
            disposableReleaseSpace2.dispose();
            disposableReleaseSpace2 = null;
        }
    }

    /**
     * Creates and attaches the adapter on the first call only. It then refreshes the list or,
     * before initialisation, goes through initLeaseOrderInfo, which fetches the list itself when
     * it finishes.
     */
    public void showProjectList() {
        if (mAdapter == null) {
            mAdapter = new FactoryProjectListAdapter(mList);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
            mRootView.setAdapter(mAdapter);
        }
        if (mInitialized) {
            getProjectList();
        }else {
            initLeaseOrderInfo();
        }
    }

    public boolean getIsInitialized() {
        return mInitialized;
    }

    public void initLeaseOrderInfo() {
        // mConstant is loaded lazily from the serialized FACTORY_USER preference and then reused
        // by the later requests that read mConstant.uid.
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Asks the server for the user's lease order, restores billing if the order is still
        // running on this phone, and only then loads the project list.
        disposableGetList = mScanApi.getLeaseOrder(mConstant.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    if (response.code == 0) {
                        LeaseOrderInteractor interactor = response.data;
                        // Billing is restored only when the order exists, is not marked ended and
                        // has time left. For example, an order with 90000 ms left that is not
                        // marked ended still restores nothing unless the stored phoneDeviceUid
                        // matches its mobileDeviceUuid.
                        if (interactor != null && !interactor.timingEndSign && interactor.remainingTimeMillis > 0) {
                            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mApplication);
                            String phoneDeviceUid = spf.getString("phoneDeviceUid", null);
                            if (phoneDeviceUid != null && phoneDeviceUid.equals(interactor.mobileDeviceUuid)) {
                                // Hands the remaining time and the order uid to subscribers of
                                // RealtimeBillingEvent on the EventBus before the view is switched
                                // to billing.
                                EventBus.getDefault().post(new RealtimeBillingEvent(6100, interactor.remainingTimeMillis, interactor.uid));
                                //初始化后还有剩余可用时间则显示打开状态
                                mRootView.setBillingSwitchDispStatus(true);
                                setIsInTheBilling(true);
                            }
                        }
                        // On code 0, initialisation completes whether or not billing was restored,
                        // and the project list is fetched next.
                        mInitialized = true;
                        getProjectList();
                    } else if (response.code == -3) {
                        mInitialized = true;
                        getProjectList();
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.get_project_list_fail));
                    }
                }, error -> {
                    KLog.e(error);
                    // This handler passes the view's activity to throwableStr, while the other
                    // handlers pass the application.
                    throwableStr((Activity) mRootView, error);
                });
        addDispose(disposableGetList);
    }

    /**
     * Takes the uid of a project already saved in the local database; a uid that is not found
     * there does nothing. Otherwise it adds the project to the list and the name map, then opens
     * its operation screen.
     */
    public void addProjectToList(long projectUid) {
        FactoryProject project = mFactoryProjectDb.findProjectByUid(projectUid);
        if (project != null) {
            mList.add(project);
            projectsInServerMap.put(String.valueOf(project.getUid()), project.getProjectName());
            mAdapter.notifyDataSetChanged();

            Intent intent;
            // && binds tighter than ||, so a master project needs billing to be on, while a
            // simplified one always opens FactoryOperationActivity. A master project with billing
            // off matches no branch and returns after being listed, without launching anything.
            if (project.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal() && getIsInTheBilling()
                    || project.getProjectType() == ProjectType.PROJECT_TYPE_SIMPLIFIED.ordinal()) {
                intent = new Intent(mApplication, FactoryOperationActivity.class);
            } else if (project.getProjectType() == ProjectType.PROJECT_TYPE_SKY.ordinal()) {
                intent = new Intent(mApplication, FactorySkyOperationActivity.class);
            } else if (project.getProjectType() == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
                intent = new Intent(mApplication, PlanOperationActivity.class);
            } else if (project.getProjectType() == ProjectType.PROJECT_TYPE_COMPOSITION.ordinal()) {
                intent = new Intent(mApplication, CompositionOperationActivity.class);
            } else {
                return;
            }
            // The operation screens receive the local database id, not the server uid.
            intent.putExtra("projectId", project.getId());
            mRootView.launchActivity(intent);
        }
    }

    //获取服务器的工程列表
    private void getProjectList() {
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The server decides which projects show: only server entries that also exist in the local
        // database are listed, each refreshed with its description and its opened, online and
        // finished flags and then saved back. The name map, however, gets every server entry.
        disposableGetList = mScanApi.getFactoryProjectListByUserId(mConstant.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    if (response.code == 0) {
                        mList.clear();
                        projectsInServerMap.clear();
                        for (FactoryProjectInteractor interactor : response.data) {
                            projectsInServerMap.put(String.valueOf(interactor.uid), interactor.modelName);
                            FactoryProject project = mFactoryProjectDb.findProjectByUid(interactor.uid);
                            if (project != null) {
                                project.setProjectDescription(interactor.desc);
                                project.setIsOpened(interactor.opened);
                                project.setIsOnline(interactor.onLined);
                                project.setIsSolverFinished(interactor.finished);
                                // The panorama link is copied only once solving has finished, so
                                // an unfinished project keeps whatever link it had stored.
                                if (interactor.finished) {
                                    project.setPanoramaUrl(interactor.panoramaUrl);
                                }
                                mFactoryProjectDb.saveProject(project);
                                mList.add(project);
                            }
                        }

                        // Sorts newest first by local id: ids 3, 9 and 5 come out as 9, 5, 3.
                        Collections.sort(mList, (a, b) -> (int) (b.getId() - a.getId()));
                        isProjectListGot = true;
                        mAdapter.notifyDataSetChanged();
                    } else if (response.getMsg() != null) {
                        mRootView.showMessage(response.getMsg());
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.get_project_list_fail));
                    }
                }, error -> {
                    KLog.e(error);
                    throwableStr(mApplication, error);
                });
        addDispose(disposableGetList);
    }

    //删除工程提示框
    public void deleteProject(int position) {
        // Confirms before deleting the project at position; the project name in the prompt is read
        // now, but the removal happens only when OK is pressed.
        MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_project
                , mApplication.getString(R.string.delete_project_tip, mList.get(position).getProjectName()), new DialogListener() {
                    @Override
                    public void okListener() {
                        // Removes the row, the project record, every image row and the labels,
                        // with image rows and labels matched by the project uid.
                        FactoryProject project = mList.remove(position);
                        mFactoryProjectDb.deleteProject(project);
                        // 工程的图片和标签一并删除
                        for (ImageRow row : mThetaDao.getThetasByProjectUid(project.getUid())) {
                            mThetaDao.deleteTheta(row);
                        }
                        mLabelDb.deleteLabelsByProjectUid(project.getUid());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void cancleListener() {

                    }
                });
    }

    //添加相机设备
    public void addPhotographicDevice() {
        // Registers this phone and its devices with the server under the current user, using the
        // device name, IMEI and the MAC addresses cached in DeviceUtils. mConstant must already
        // have been loaded by an earlier call.
        PhotographicEquipmentInteractor body = new PhotographicEquipmentInteractor();
        body.equipmentName = DeviceUtils.getInstance().getDeviceName();
        body.imei = DeviceUtils.getInstance().getImei();
        body.equipmentMac = DeviceUtils.getInstance().getBluetoothDevice().mac;
        body.spareEquipmentMac = DeviceUtils.getInstance().getSpareBluetoothDevice().mac;
        DeviceInfo thetaDevice = DeviceUtils.getInstance().getThetaDevice();
        body.cameraSerialNumber = thetaDevice.username;
        body.cameraMac = thetaDevice.mac;
        body.clientUid = mConstant.uid;
        addDispose(mScanApi.addPhotographicEquipment(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0) {
                        // Code 0 with no data is reported as an already registered device.
                        if (response.data != null) {
                            mRootView.showMessage(mApplication.getString(R.string.add_device_success));
                        } else {
                            mRootView.showMessage(mApplication.getString(R.string.repeated_device));
                        }
                    } else if (response.getMsg() != null) {
                        mRootView.showMessage(response.getMsg());
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.add_device_fail));
                    }
                }, e -> {
                    KLog.e(e);
                    throwableStr(mApplication, e);
                }));
    }

    //更新相机设备
    private void updatePhotographicDevice() {
        // Builds the same body as addPhotographicDevice plus the equipment uid, which
        // getServerDeviceInfoAndUpdate stores just before offering this update.
        PhotographicEquipmentInteractor body = new PhotographicEquipmentInteractor();
        body.equipmentName = DeviceUtils.getInstance().getDeviceName();
        body.imei = DeviceUtils.getInstance().getImei();
        body.equipmentMac = DeviceUtils.getInstance().getBluetoothDevice().mac;
        body.spareEquipmentMac = DeviceUtils.getInstance().getSpareBluetoothDevice().mac;
        DeviceInfo thetaDevice = DeviceUtils.getInstance().getThetaDevice();
        body.cameraSerialNumber = thetaDevice.username;
        body.cameraMac = thetaDevice.mac;
        body.uid = DeviceUtils.getInstance().getDeviceUid();
        body.clientUid = mConstant.uid;
        addDispose(mScanApi.updatePhotographicEquipment(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0) {
                        mRootView.showMessage(mApplication.getString(R.string.refresh_device_success));
                    } else if (response.getMsg() != null) {
                        mRootView.showMessage(response.getMsg());
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.refresh_device_fail));
                    }
                }, e -> {
                    KLog.e(e);
                    throwableStr(mApplication, e);
                }));
    }

    //检查服务器相机设备信息，更新本地相机设备信息
    public void getServerDeviceInfoAndUpdate() {
        // Fetches the equipment registered to the user and shows its fields in a dialog. The
        // positive button lets the user overwrite them with the local device values through
        // updatePhotographicDevice.
        addDispose(mScanApi.getPhotographicEquipment(mConstant.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0) {
                        PhotographicEquipmentInteractor body = response.data;
                        if (body != null) {
                            // Stored before the dialog opens so that a following update sends this
                            // uid.
                            DeviceUtils.getInstance().setDeviceUid(body.uid);
                            // Each %s pair is a localised label followed by the server value; the
                            // IMEI line has a literal label instead.
                            String msg = String.format("%s:%s\nIMEI:%s\n%sMAC:%s\n%sMAC:%s\nTheta%sMAC:%s\nTheta%s:%s"
                                    , mApplication.getString(R.string.device_name), body.equipmentName
                                    , body.imei
                                    , mApplication.getString(R.string.device_bluetooth), body.equipmentMac
                                    , mApplication.getString(R.string.device_spare_bluetooth), body.spareEquipmentMac
                                    , mApplication.getString(R.string.device), body.cameraMac
                                    , mApplication.getString(R.string.device_theta_num), body.cameraSerialNumber);
                            new MaterialDialog.Builder((Activity) mRootView)
                                    .title(R.string.device_info)
                                    .content(msg)
                                    .positiveText(mApplication.getString(R.string.dialog_positive_button))
                                    .negativeText(mApplication.getString(R.string.cancel))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            updatePhotographicDevice();
                                        }
                                    })
                                    .show();
                        } else {
                            mRootView.showMessage(mApplication.getString(R.string.none_photographic_device));
                        }
                    } else if (response.getMsg() != null) {
                        mRootView.showMessage(response.getMsg());
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.refresh_photographic_device_fail));
                    }
                }, e -> {
                    KLog.e(e);
                    throwableStr(mApplication, e);
                }));
    }

    /**
     * Plain string comparison against PASSWORD; a null input gives false.
     */
    public boolean checkPassword(String passwordInput) {
        return PASSWORD.equals(passwordInput);
    }

    @Override
    public void onItemClick(int position, View clickView) {
        // A null clickView means the row itself was tapped; otherwise it is one of the buttons
        // inside the row.
        if (clickView == null) {
            // Projects can only be opened once an owner phone number is stored in DeviceUtils.
            if (!DeviceUtils.getInstance().hasDeviceOwnerPN()) {
                mRootView.showMessage(mApplication.getString(R.string.none_device_info));
                return;
            }
            Intent intent;
            // Unlike addProjectToList, master, simplified and any other type fall through to
            // FactoryOperationActivity here, with no billing check.
            if (mList.get(position).getProjectType() == ProjectType.PROJECT_TYPE_SKY.ordinal()) {
                intent = new Intent(mApplication, FactorySkyOperationActivity.class);
            } else if (mList.get(position).getProjectType() == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
                intent = new Intent(mApplication, PlanOperationActivity.class);
            } else if (mList.get(position).getProjectType() == ProjectType.PROJECT_TYPE_COMPOSITION.ordinal()) {
                intent = new Intent(mApplication, CompositionOperationActivity.class);
            } else {
                intent = new Intent(mApplication, FactoryOperationActivity.class);
            }
            intent.putExtra("projectId", mList.get(position).getId());
            mRootView.launchActivity(intent);
        } else {
            if (clickView.getId() == R.id.btn_panorama_view) {
                String panoramaUrl = mList.get(position).getPanoramaUrl();
                // A project without a stored panorama link gets a message instead of the web view.
                if (panoramaUrl != null) {
                    Intent intent = new Intent((Activity) mRootView, WebViewActivity.class);
                    intent.putExtra("url", panoramaUrl);
                    mRootView.launchActivity(intent);
                } else {
                    mRootView.showMessage(mApplication.getString(R.string.none_panorama_link));
                }
            } else if (clickView.getId() == R.id.btn_panorama_shared_code) {
                // Shows a QR code of the panorama URL, square, with a side taken from the dp_180
                // dimension, which getDimension returns in pixels.
                MaterialDialog dialog = new MaterialDialog.Builder((Activity) mRootView)
                        .customView(R.layout.dialog_shared_code, false)
                        .build();
                int width = (int) mApplication.getResources().getDimension(R.dimen.dp_180);
                Bitmap qrCode = CodeCreator.createQRCode(mList.get(position).getPanoramaUrl(), width, width, null);
                View customView = dialog.getCustomView();
                if (customView != null) {
                    ImageView imageView = customView.findViewById(R.id.iv_qr_code);
                    imageView.setImageBitmap(qrCode);
                }
                dialog.show();
            } else if (clickView.getId() == R.id.btn_take_photo_xhw) {
                // The photo screen receives the server uid, not the local id.
                Intent intent = new Intent((Activity) mRootView, TakePhoto2Activity.class);
                intent.putExtra("projectUid", mList.get(position).getUid());
                mRootView.launchActivity(intent);
            }
        }
    }

    @Override
    public void onItemLongClick(int position, View clickView) {
        // A long press on the row asks to delete the project; long presses on child views lead to
        // no action.
        if (clickView == null) {
            deleteProject(position);
        } else {
            clickView.getId();
        }
    }

    public void terminateRunningTask() {
        // Cuts off the pending lease order or list request, then calls unDispose from the base
        // presenter for the rest.
        if (disposableGetList != null) {
            KLog.e("running task is terminated!");
            disposableGetList.dispose();
        }
        unDispose();
    }

    public boolean getIsInTheBilling() {
        return mInTheBilling;
    }

    public void setIsInTheBilling(boolean inTheBilling) {
        // mAdapter must exist, so showProjectList has to have run before this. The same flag
        // enables both the view's project controls and the list rows.
        mInTheBilling = inTheBilling;
        mRootView.setProjectOperationEnable(inTheBilling);
        mAdapter.setIsViewEnable(inTheBilling);
        mAdapter.notifyDataSetChanged();
    }

    public void billingStart() {
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts a lease for the device owner, this user and this phone; a phone without a stored
        // id sends the literal "default".
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mApplication);
        String phoneDeviceUid = spf.getString("phoneDeviceUid", "default");
        mRootView.showLoading();
        mBillingDisposable = mScanApi.leaseStart(DeviceUtils.getInstance().getDeviceOwnerUid(), mConstant.uid, phoneDeviceUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    LeaseOrderInteractor orderInteractor = response.data;
                    // Code 0 with an order starts billing only when time remains; zero or less
                    // resets the switch display to off and shows a balance message.
                    if (response.code == 0 && orderInteractor != null) {
                        if (orderInteractor.remainingTimeMillis > 0) {
                            EventBus.getDefault().post(new RealtimeBillingEvent(6100, orderInteractor.remainingTimeMillis, orderInteractor.uid));
                            setIsInTheBilling(true);
                            mRootView.showMessage(mApplication.getString(R.string.start_billing));
                        } else {
                            mRootView.setBillingSwitchDispStatus(false);
                            mRootView.showMessage(mApplication.getString(R.string.balance_insufficient));
                        }
                    } else if (response.code == -2 && orderInteractor != null && phoneDeviceUid.equals(orderInteractor.mobileDeviceUuid)) {
                        if (orderInteractor.remainingTimeMillis > 0) {
                            EventBus.getDefault().post(new RealtimeBillingEvent(6100, orderInteractor.remainingTimeMillis, orderInteractor.uid));
                            setIsInTheBilling(true);
                            mRootView.showMessage(mApplication.getString(R.string.sync_lease_status_success) + orderInteractor.startTime);
                        } else {
                            mRootView.setBillingSwitchDispStatus(false);
                            mRootView.showMessage(mApplication.getString(R.string.sync_lease_status_fail) + orderInteractor.startTime);
                        }
                    } else {
                        // Every failing path, including network errors, resets the switch display
                        // to off.
                        mRootView.setBillingSwitchDispStatus(false);
                        mRootView.showMessage(response.getMsg());
                    }
                }, error -> {
                    mRootView.hideLoading();
                    mRootView.setBillingSwitchDispStatus(false);
                    KLog.e(error);
                    throwableStr(mApplication, error);
                });
        addDispose(mBillingDisposable);
    }

    public void billingEnd() {
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRootView.showLoading();
        // Ends the order whose uid RealtimeBillingService keeps locally.
        mBillingDisposable = mScanApi.leaseEnd(mConstant.uid, RealtimeBillingService.getOrderUidFromLocal())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    // Codes 0 and -1 both count as ended: the billing event is posted, controls
                    // are disabled and the counter is hidden. Any other outcome sets the switch
                    // display back on.
                    if (response.code == 0 || response.code == -1) {
                        EventBus.getDefault().post(new RealtimeBillingEvent(6101));
                        setIsInTheBilling(false);
                        mRootView.setBillingCounterVisible(false);
                        mRootView.showMessage(mApplication.getString(R.string.end_billing));
                    } else {
                        mRootView.setBillingSwitchDispStatus(true);
                        mRootView.showMessage(response.getMsg());
                    }
                }, error -> {
                    mRootView.hideLoading();
                    mRootView.setBillingSwitchDispStatus(true);
                    KLog.e(error);
                    throwableStr(mApplication, error);
                });
        addDispose(mBillingDisposable);
    }

    //检查剩余空间
    public void checkFreesapce() {
        // Only warns; nothing is blocked when space is short. The limit is compared in whatever
        // unit SDCardHelper reports.
        if (SDCardHelper.getSDCardFreeSize() < WARNING_FREESPACE_SIZE) {
            mRootView.showMessage(mApplication.getString(R.string.out_of_space));
        }
    }

    public long getStorageTotalSize() {
        return SDCardHelper.getSDCardSize();
    }

    public long getStorageFreeSize() {
        return SDCardHelper.getSDCardFreeSize();
    }

    public void showReleaseList() {
        // The adapter is made once; each call rescans storage.
        if (mReleaseListAdapter == null) {
            mReleaseListAdapter = new ReleaseSpaceListAdapter((Activity) mRootView, mReleaseList);
            mReleaseListAdapter.setOnCheckedChangedListener(this);
            mRootView.setReleaseListAdapter(mReleaseListAdapter);
        }
        getSpaceUsageList();
    }

    public void getSpaceUsageList() {
        // Shows a cancelable spinner, clears the current rows and scans the projects folder off
        // the main thread.
        ProgressDialog dialog = MyAlertDialog.progressDialog((Activity) mRootView, ProgressDialog.STYLE_SPINNER, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (disposableReleaseSpace != null) {
                    disposableReleaseSpace.dispose();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Clearing first means a failed or cancelled scan leaves the list empty.
        mReleaseList.clear();
        if (mReleaseListAdapter != null) {
            mReleaseListAdapter.notifyDataSetChanged();
        }
        List<ReleaseSpaceListAdapter.Interactor> found = new ArrayList<>();
        // Runs on the io thread and emits exactly one string: "ok", or a message to show before
        // returning to settings. Entries are collected into a local list here, and are copied into
        // mReleaseList with the adapter notified on the main thread after "ok".
        disposableReleaseSpace = Observable.create((ObservableEmitter<String> e) -> {
            String projectsDir = SDCardHelper.getSDCardBaseDir() + "/AlpcerFactory/Projects";
            File openFile = new File(projectsDir);
            if (!openFile.exists()) {
                e.onNext(mApplication.getString(R.string.none_root_dir));
                return;
            }
            File[] projectFloders = openFile.listFiles();
            if (projectFloders == null) {
                e.onNext(mApplication.getString(R.string.none_project_cached));
                return;
            }
            // Project names come from projectsInServerMap, so the scan waits until getProjectList
            // has succeeded once.
            if (!isProjectListGot) {
                e.onNext(mApplication.getString(R.string.none_project_list));
                return;
            }

            for (int i = 0; i < projectFloders.length; i++) {
                File projectFloder = projectFloders[i];
                // Expected layout is Projects/<project uid>/thetas/<images>; a project folder
                // whose thetas folder is missing or empty gets no row.
                if (projectFloder.isDirectory()) {
                    File[] floders = projectFloder.listFiles();
                    if (floders == null) {
                        continue;
                    }
                    for (File floder : floders) {
                        if (floder.getName().equals("thetas") && floder.isDirectory()) {
                            File[] imgFiles = floder.listFiles();
                            if (imgFiles != null && imgFiles.length > 0) {
                                ReleaseSpaceListAdapter.Interactor info = new ReleaseSpaceListAdapter.Interactor();
                                info.floderName = projectFloder.getName();
                                info.projectUid = info.floderName;
                                // The folder name is used as the project uid; a uid not on the
                                // server gets a placeholder name.
                                info.projectName = projectsInServerMap.get(info.projectUid);
                                if (info.projectName == null) {
                                    info.projectName = mApplication.getString(R.string.not_found_in_server);
                                }
                                info.imageCount = imgFiles.length;
                                double length = 0f;
                                for (File file : imgFiles) {
                                    length += file.length();
                                }
                                // Converts bytes to megabytes with one decimal: 3145728 bytes
                                // gives "3.0", and 524288 bytes gives ".5" because the pattern has
                                // no integer digit.
                                info.spaceUsage = new DecimalFormat(".0").format(length / (1024 * 1024));
                                info.isChecked = false;
                                info.thetaFolderPath = floder.getPath();

                                found.add(info);
                            }
                        }
                    }
                }
            }
            if (found.isEmpty()) {
                e.onNext(mApplication.getString(R.string.none_imgs_cached));
            }else {
                e.onNext("ok");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe((String s) -> {
                    // Any value other than "ok" is a message to show, and the screen then goes
                    // back to settings.
                    if (!s.equals("ok")) {
                        dialog.dismiss();
                        mRootView.showMessage(s);
                        mRootView.backToSettingView();
                    } else {
                        mReleaseList.addAll(found);
                        mReleaseListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }, error -> {
                    KLog.e(error);
                    dialog.dismiss();
                    throwableStr(mApplication, error);
                    mRootView.backToSettingView();
                });
    }

    @Override
    public void onCheckedChanged(boolean isChecked, int position) {
        // Records the tick on the row so that deleteCheckedReleaseItem sees it.
        mReleaseList.get(position).isChecked = isChecked;
    }

    public void deleteCheckedReleaseItem() {
        // When rows are listed, it deletes the thetas folder of each checked row off the main
        // thread; with no rows it goes straight back to settings.
        int size = mReleaseList.size();
        if (size > 0) {
            ProgressDialog dialog = MyAlertDialog.progressDialog((Activity) mRootView, ProgressDialog.STYLE_SPINNER, mApplication.getString(R.string.deleting));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a cancel gets here with the disposable still set, because success
                    // clears it before dismissing; backing out disposes the delete and returns to
                    // settings.
                    if (disposableReleaseSpace2 != null) {
                        disposableReleaseSpace2.dispose();
                        mRootView.backToSettingView();
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            disposableReleaseSpace2 = Observable.create((ObservableEmitter<Integer> e) -> {
                // Folders already gone are skipped by the exists check, and unchecked rows are
                // left alone.
                for (ReleaseSpaceListAdapter.Interactor item : mReleaseList) {
                    if (item.isChecked) {
                        File file = new File(item.thetaFolderPath);
                        if (file.exists()) {
                            FileUtils.deleteDirectory(file);
                        }
                    }
                }
                e.onNext(1);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Cleared before the dismiss so that the dismiss listener does not also
                        // run its cancel path.
                        disposableReleaseSpace2.dispose();
                        disposableReleaseSpace2 = null;
                        dialog.dismiss();
                        mRootView.showMessage(mApplication.getString(R.string.delete_done));
                        mRootView.backToSettingView();
                        mReleaseList.clear();
                        mReleaseListAdapter.notifyDataSetChanged();
                    });
        }else {
            mRootView.backToSettingView();
        }
    }

    public void cancelReleaseSpace() {
        // Drops the rows without deleting any files.
        mReleaseList.clear();
        mRootView.showMessage(mApplication.getString(R.string.delete_cancel));
        mRootView.backToSettingView();
        mReleaseListAdapter.notifyDataSetChanged();
    }

    public void logout() {
        // Clears the stored user and the cached device, then opens login and closes this screen.
        SpfManager.clearUser(mApplication);
        DeviceUtils.getInstance().clearCachedDevice();
        mRootView.launchActivity(new Intent(mApplication, LoginActivity.class));
        mRootView.killMyself();
    }

    public void getPhotographicEquipment(String ownerPn) {
        // Looks up equipment by the owner's phone number and caches its details in DeviceUtils.
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication,
                        "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRootView.showLoading();
        addDispose(mScanApi.getPhotographicEquipmentByOwnerPN(ownerPn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        PhotographicEquipmentInteractor body = response.data;
                        // A missing or disabled device clears the cache and the shown number
                        // instead.
                        if (body != null && !body.disabled) {
                            DeviceUtils.getInstance().setDeviceUid(body.uid);
                            DeviceUtils.getInstance().setDeviceName(body.equipmentName);
                            DeviceUtils.getInstance().saveImei(body.imei);
                            // One DeviceInfo object is reused, with its mac reassigned before each
                            // save call.
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.mac = body.equipmentMac;
                            DeviceUtils.getInstance().saveBluetoothDevice(deviceInfo);
                            deviceInfo.mac = body.spareEquipmentMac;
                            DeviceUtils.getInstance().saveSpareBluetoothDevice(deviceInfo);
                            deviceInfo.mac = body.cameraMac;
                            deviceInfo.username = body.cameraSerialNumber;
                            // The number is the serial without its first two characters; for
                            // example "AB12345" gives "12345".
                            deviceInfo.num = deviceInfo.username.substring(2);
                            DeviceUtils.getInstance().saveThetaDevice(deviceInfo);
                            DeviceUtils.getInstance().setDeviceOwnerUid(body.clientUid);
                            DeviceUtils.getInstance().setDeviceOwnerPN(ownerPn);
                            mRootView.showPhotographicDeviceOwnerPN(ownerPn);
                            mRootView.showMessage(mApplication.getString(R.string.get_photographic_device_success));
                        }else {
                            mRootView.showPhotographicDeviceOwnerPN("");
                            DeviceUtils.getInstance().clearCachedDevice();
                            mRootView.showMessage(mApplication.getString(R.string.get_photographic_device_fail));
                        }
                        // The Theta connection state is reset after any code 0 reply, whether or
                        // not a device was found.
                        DeviceStateManager.getInstance().clearThetaConnectState();
                    } else if (response.getMsg() != null) {
                        mRootView.showMessage(response.getMsg());
                    } else {
                        mRootView.showMessage(mApplication.getString(R.string.get_photographic_device_fail));
                    }
                }, e -> {
                    mRootView.hideLoading();
                    KLog.e(e);
                    throwableStr(mApplication, e);
                }));
    }

    public void chooseLanguage() {
        // Offers Chinese and English; value holds the matching language codes by the same index.
        String[] items = new String[] {mApplication.getString(R.string.language_chinese), mApplication.getString(R.string.language_english)};
        String[] value = new String[] {"zh", "en"};
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
        String choose = sp.getString("choose_language_type", "en");
        // A stored value other than "en" preselects Chinese; when nothing is stored the default
        // "en" selects English.
        int i = value[1].equals(choose) ? 1 : 0;

        alertDialog = MyAlertDialog.itemDialog((Activity) mRootView
                , items, i, (dialog, which) -> {
                    // Picking the current language only closes the dialog. A new choice is saved,
                    // applied to the application and shown, and then the activity is recreated.
                    if (!value[which].equals(choose)) {
                        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(mApplication);
                        sp1.edit().putString("choose_language_type", value[which]).apply();
                        AppLanguageUtils.changeAppLanguage(mApplication, value[which]);
                        mRootView.setShowingLanguage(items[which]);
                        ((Activity)mRootView).recreate();
                    }
                    alertDialog.dismiss();
                });
        alertDialog.show();
    }

    public int getLocalLanguage() {
        // Returns the label resource for the stored language, with the same "en" default; any
        // other stored value gives Chinese.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
        String choose = sp.getString("choose_language_type", "en");
        if (choose.equals("en")) {
            return R.string.language_english;
        }else {
            return R.string.language_chinese;
        }
    }
}
