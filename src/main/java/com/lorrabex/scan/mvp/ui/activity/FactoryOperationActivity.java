/*
 * Runs the photo-work screen for one factory project, loaded by the id passed in the launching
 * Intent. The presenter is set up first, then the views read the working project from it, and a
 * horizontal strip shows the project's images. From here the user takes Theta photos, imports
 * pictures, places labels on an image, links a mark to a note position and uploads. A 1.5-second
 * polling loop keeps the Theta state current, and master projects also scan for Bluetooth devices.
 * Event-bus subscribers refresh the list as photos load or upload, and onDestroy releases the
 * handlers, receiver and dialogs.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerFactoryOperationComponent;
import com.lorrabex.scan.di.module.FactoryOperationModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.event.UploadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.FactoryOperationContract;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.presenter.FactoryOperationPresenter;
import com.lorrabex.scan.mvp.ui.adapter.FactoryOperationListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.PopupWinImgAdapter;
import com.lorrabex.scan.mvp.ui.adapter.PopupWinTextAdapter;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.widget.PictureOperationView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.text.DecimalFormat;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 拍照操作界面
 */
public class FactoryOperationActivity extends BaseActivity<FactoryOperationPresenter> implements FactoryOperationContract.View {
    /**
     * Request code for the picture import; onActivityResult only refreshes the list when both this
     * code and the selector's result code match.
     */
    public static final int REQUEST_FACTORY_OPERATION = 500;
    public static final int RESULT_FRESH = 5000;
    /**
     * Value is in seconds: 1 * 30 * 60 = 1800 s, which the receiver multiplies by 1000 to get a
     * 30-minute delay before it searches again.
     */
    private static final int BLUETOOTH_RECHECK_TIME = 1 * 30 * 60;
    private static final boolean IS_IN_SAMPLE = true;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.tv_head_img)
    TextView tvHeadImg;
    @BindView(R.id.tv_working_img)
    TextView tvWorkingImg;
    @BindView(R.id.ll_bluetooth_state)
    LinearLayout llBluetoothState;
    @BindView(R.id.btn_theta)
    ImageView btnTheta;
    @BindView(R.id.btn_bluetooth)
    ImageView btnBluetooth;
    @BindView(R.id.tv_bluetooth_state)
    TextView tvBluetoothState;
    @BindView(R.id.tv_theta_state)
    TextView tvThetaState;
    @BindView(R.id.btn_upload)
    ImageView btnUpload;
    @BindView(R.id.picture_operation_view)
    PictureOperationView pictureOperationView;
    @BindView(R.id.btn_ok)
    ImageView btnOk;
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;
    @BindView(R.id.btn_link_map)
    Button btnLinkMap;
    @BindView(R.id.btn_link_mark)
    ImageView btnLinkMark;
    @BindView(R.id.ll_label_add)
    LinearLayout llLabelAdd;
    @BindView(R.id.btn_take_photo)
    Button btnTakePhoto;
    @BindView(R.id.btn_label_select)
    ImageView btnLabelSelect;
    /**
     * Holds the id read from the Intent; 0 when the extra is missing. It is passed on to the
     * settings, photo and import screens.
     */
    private long projectId;
    /**
     * Carries only the self-reposting Theta state check, so onDestroy can clear it without
     * touching the Bluetooth recheck.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Holds the delayed Bluetooth recheck, kept apart so onDestroy can cancel it on its own.
     */
    private Handler mBluetoothHandler = new Handler();
    private BroadcastReceiver mReceiver;
    /**
     * Spinner shown by showLoading; it is a different dialog from progressDialog below, which has
     * its own timeout.
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Replaced on each showProgressDialog call; it carries only that dialog's timeout and is set
     * to null once the dialog is cancelled or hidden.
     */
    private Handler progressHandler;
    private PopupWindow popupWindow;
    /**
     * The popup's content view is inflated once and shared by the link-map and label-select
     * popups; each opening swaps in its own adapter.
     */
    private LinearLayout frameLayout;
    private PopupWinTextAdapter noteAdapter;
    private RecyclerView popupRecyclerView;
    private List<PopupWindowAdapterData> noteDatas;
    /**
     * Stays -1 until the user picks a note in the link-map popup; btn_link_mark refuses to act
     * while it is negative.
     */
    private int mLinkPosition = -1;

    private List<PopupWindowAdapterData> labelOptionDatas;
    private PopupWinImgAdapter labelOptionAdapter;
    /**
     * Data string of the chosen label option; null until a choice is made, and btn_label_add
     * checks for that null.
     */
    private String mLabelOptionSelected = null;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // Builds the Dagger graph that injects mPresenter. It must run before initData, which
        // calls the presenter right away.
        DaggerFactoryOperationComponent.builder()
                .appComponent(appComponent)
                .factoryOperationModule(new FactoryOperationModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The working project has to be set before anything else, since initView and the Bluetooth
        // check below both read it from the presenter.
        projectId = getIntent().getLongExtra("projectId", 0);
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(getProjectId()));

        mPresenter.setActivity(this);
        mPresenter.setPictureOperationView(pictureOperationView);//传递PictureOperationView给Presenter进行处理
        mPresenter.initAdapter();//初始化adapter给Presenter进行处理
        mPresenter.getLocalBluetoothDevice();//初始化bluetooth

        // initView comes after the presenter setup because it reads the project name, head image
        // and label images from the presenter.
        initView();

        mPresenter.getOperationImgList();
        initThetaConnectState();

        //主机才进行蓝牙的设置
        if (mPresenter.getWorkingProject().getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            initBroadcastReceiver();//启动广播接收器
            setBluetoothState();//显示蓝牙搜索设备的状态（ic图标和文字）
        }

        displayGuide();
    }

    private void initView() {
        tvProjectName.setText(mPresenter.getWorkingProject().getProjectName());
        setHeadImgName(mPresenter.getWorkingProject().getHeadImgName());
        // Non-master projects hide the Bluetooth status and both link controls, so only masters
        // can link marks to notes.
        if (mPresenter.getWorkingProject().getProjectType() != ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            llBluetoothState.setVisibility(View.GONE);
            btnLinkMap.setVisibility(View.GONE);
            btnLinkMark.setVisibility(View.GONE);
        }

        mPresenter.initLabelOptionsData();

        // The view gets the label image map before the presenter is registered as its listener, so
        // label callbacks can resolve their images.
        pictureOperationView.initLabelImagesMap(mPresenter.getLabelImagesMap());
        pictureOperationView.setLabelChangedListener(mPresenter);
        pictureOperationView.setLabelClickedListener(mPresenter);
    }

    private void initThetaConnectState() {
        // Reads the shared device state and then reposts itself every 1500 ms, forming a loop that
        // runs until onDestroy clears mMainHandler.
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

    //设置蓝牙状态
    private void setBluetoothState() {
        // Only updates the icon and text from the presenter's online flag; the receiver and the
        // recheck runnable change that flag.
        if (mPresenter.getIsBluetoothDeviceOnline()) {
            tvBluetoothState.setText(getString(R.string.connected));
            btnBluetooth.setImageResource(R.drawable.bluetooth_connected_img);
        } else {
            tvBluetoothState.setText(getString(R.string.not_connected));
            btnBluetooth.setImageResource(R.drawable.bluetooth_not_connected_img);
        }
    }

    private void initBroadcastReceiver() {
        //创建广播接收器
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                //获取广播返回的状态
                if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {//获取到蓝牙设备
                    // Only a MAC address the presenter accepts counts. Any other discovered device
                    // is logged and ignored, and the search keeps running.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    KLog.e("zachary test find bluetooth mac:" + device.getAddress() + ", len:" + device.getAddress().length());
                    if (mPresenter.checkBluetoothDeviceLegality(device.getAddress())) {//搜索到合法的蓝牙设备
                        mPresenter.cancelBluetoothSearch();
                        mPresenter.setIsBluetoothDeviceOnline(true);
                        setBluetoothState();

                        //一段时间后开启新的搜索
                        mBluetoothHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPresenter.setIsBluetoothDeviceOnline(false);
                                setBluetoothState();
                                mPresenter.startBluetoothSearch();//开启新的搜索
                            }
                        }, BLUETOOTH_RECHECK_TIME * 1000);
                    }
                }
            }
        };
        //设置广播接收器只接收发现蓝牙设备的广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        // Returns the layout id for the base class to inflate; the @BindView fields are usable
        // only after that.
        return R.layout.activity_factory_operation; //如果你不需要框架帮你设置 setContentView(id) 需要自行设置,请返回 0
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. The back key cancels it, and that cancel stops
        // the presenter's running task; touches outside do not cancel it.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(dialog -> {
                mPresenter.terminateRunningTask();
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        // Shown as a snackbar, not a toast; the null check throws before anything is displayed.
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
    public void setAdapter(FactoryOperationListAdapter adapter) {
        // The horizontal layout manager is set each time an adapter arrives, before the adapter is
        // attached.
        initRecyclerView();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public long getProjectId() {
        return projectId;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @OnClick({R.id.btn_project_setting, R.id.btn_theta, R.id.btn_upload, R.id.btn_import_pictures, R.id.btn_take_photo,
            R.id.btn_ok, R.id.btn_cancel, R.id.btn_link_map, R.id.btn_link_mark, R.id.btn_bluetooth,
            R.id.btn_label_select, R.id.btn_label_add})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_project_setting:
                // Opening settings, importing and taking photos are all blocked while the picture
                // view is in point-select mode, so a half-placed mark cannot be left behind.
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                Intent intent = new Intent(this, FactoryProjectSettingActivity.class);
                intent.putExtra("projectId", projectId);
                launchActivity(intent);
                break;
            case R.id.btn_theta:
                mPresenter.connectToTheta(null);
                break;
            case R.id.btn_upload:
                // The head-image rule applies only to master projects, and all images must be
                // uploaded first. Only the dialog's OK button moves on to the presenter's
                // payForNewStations.
                if (mPresenter.getWorkingProject().getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal() && !mPresenter.getIsProjectHeadImgSet()) {//选择上传照片，检查是否有原点头像，没有则提示设置
                    showMessage(getString(R.string.head_img_not_set));
                    return;
                }
                if (!mPresenter.getIsImageAllUploaded()) {
                    showMessage(getString(R.string.imgs_have_not_all_uploaded));
                    return;
                }
                MyAlertDialog.chooseDialog(this, R.string.upload_marklist, getString(R.string.upload_marklist_tip), new DialogListener() {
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
            case R.id.btn_import_pictures:
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                // Import and take-photo are also blocked while GetThetaService reports a transfer
                // in progress.
                if (GetThetaService.getIsGetting()) {
                    showMessage(getString(R.string.wait_for_photo_transfer_finished));
                    return;
                }
                importPictures();
                break;
            case R.id.btn_take_photo:
                if (pictureOperationView.getIsSelectPointMode()) {
                    showMessage(getString(R.string.please_exit_mark_mode));
                    return;
                }
                // The Bluetooth gate applies only when the presenter has the check turned on. With
                // it off, a photo can be taken while no device is online.
                if (mPresenter.getIsOpenBluetoothCheck() && !mPresenter.getIsBluetoothDeviceOnline()) {
                    showMessage(getString(R.string.bluetooth_not_connected));
                    return;
                }
                if (GetThetaService.getIsGetting()) {
                    showMessage(getString(R.string.wait_for_photo_transfer_finished));
                    return;
                }
                takeThetaPhoto();
                break;
            case R.id.btn_ok:
                // Position-only mode: the percentages are read before operationConfirm, and the
                // confirm menu is hidden only when that confirm succeeds.
                if (pictureOperationView.getIsJustForGetPosition()) {
                    String posInPicAsPct[] = pictureOperationView.getSelectedLabelPosInPicAsPct();
                    if (!pictureOperationView.operationConfirm()) {
                        return;
                    }
                    showConfirmMenu(false);

                    KLog.e("zachary test get pos in pic as pct:" + posInPicAsPct[0] + "," + posInPicAsPct[1]);
                    // Values are percentages of the picture. The vertical one must be at least 50,
                    // and the horizontal one strictly between 0 and 100. For example, ("35.2",
                    // "60.1") is saved, ("72.5", "40.0") fails on height, and ("0.0", "60.0")
                    // fails on the left edge.
                    if (Float.valueOf(posInPicAsPct[1]) < 50) {
                        //位置不符合要求，弹框提示
                        new MaterialDialog.Builder(this)
                                .content(getString(R.string.acquire_fail))
                                .show();
                    } else if (Float.valueOf(posInPicAsPct[0]) <= 0 || Float.valueOf(posInPicAsPct[0]) >= 100) {
                        //位置在图片左右边界上，弹框提示
                        new MaterialDialog.Builder(this)
                                .content(getString(R.string.acquire_fail))
                                .show();
                    } else {//正常点击，成功
                        mPresenter.saveMarkMessage(posInPicAsPct[0], posInPicAsPct[1]);
                        showMessage(getString(R.string.acquire_success));

                        // The list is reloaded only after a successful save, so the strip shows
                        // the new mark.
                        mPresenter.getOperationImgList();//更新列表信息
                    }
                    return;
                }
                // Normal label placement: OK and Cancel hide only once the view accepts the
                // confirm, and stay visible otherwise.
                if (pictureOperationView.operationConfirm()) {
                    showConfirmMenu(false);
                }
                break;
            case R.id.btn_cancel:
                // Cancel always hides the menu and drops the pending operation, whether or not it
                // is valid.
                showConfirmMenu(false);
                pictureOperationView.operationCancel();
                break;
            case R.id.btn_link_map://设置这个标记对应到地图的哪个位置
                if (frameLayout == null) {
                    frameLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_window_custom_layout, null);
                    popupRecyclerView = (RecyclerView) frameLayout.findViewById(R.id.recyclerView);
                    UiUtils.configRecycleView(popupRecyclerView, new LinearLayoutManager(this));
                }
                //重用adapter 只需刷新数据即可
                if (noteAdapter == null) {
                    noteDatas = mPresenter.getNoteDataList();
                    noteAdapter = new PopupWinTextAdapter(noteDatas, (position) -> {
                        KLog.e("点击：" + position);
                        popupWindow.dismiss();
                        mLinkPosition = mPresenter.getPositionInImageList(position);//记录还没有最终确认的关联站点

                        //显示已经选择的站点
                        btnLinkMap.setText(noteDatas.get(position).show);
                    });
                } else {
                    noteDatas = mPresenter.getNoteDataList();
                    noteAdapter.notifyDataSetChanged();
                }
                popupRecyclerView.setAdapter(noteAdapter);
                // A new focusable PopupWindow as wide as the button is made on each click and
                // stored in popupWindow, which the adapter callbacks dismiss.
                popupWindow = new PopupWindow(frameLayout, btnLinkMap.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);//设置点击任何其它地方都能取消当前Popup
                popupWindow.setBackgroundDrawable(getDrawable(R.drawable.shape_label_popup_bg));
                popupWindow.showAsDropDown(btnLinkMap);
                break;
            case R.id.btn_link_mark://点击按钮确定与标记的绑定
                if (mLinkPosition < 0) {
                    showMessage(getString(R.string.please_choose_image_by_note));
                    return;
                }
                // Uses the last stored image-list position. Nothing resets mLinkPosition here, so
                // the same link can be confirmed again.
                mPresenter.clickMark(mLinkPosition);
                break;
            case R.id.btn_bluetooth:
                // Starts a manual search; a legal device that turns up then goes through the
                // receiver's online path.
                mPresenter.startBluetoothSearch();
                break;

            //新的标注选择下拉框选项模块
            case R.id.btn_label_select:
                if (frameLayout == null) {
                    frameLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_window_custom_layout, null);
                    popupRecyclerView = (RecyclerView) frameLayout.findViewById(R.id.recyclerView);
                    UiUtils.configRecycleView(popupRecyclerView, new LinearLayoutManager(this));
                }
                //重用adapter
                if (labelOptionAdapter == null) {
                    labelOptionDatas = mPresenter.getLabelOptionDatas();
                    labelOptionAdapter = new PopupWinImgAdapter(this, labelOptionDatas, (position) -> {
                        KLog.e("点击：" + position);
                        popupWindow.dismiss();
                        mLabelOptionSelected = labelOptionDatas.get(position).data;//记录选择的标注选项

                        //显示已经选择的选项
                        btnLabelSelect.setImageResource(Integer.valueOf(labelOptionDatas.get(position).imgDrawableId));
                    });
                }
                popupRecyclerView.setAdapter(labelOptionAdapter);
                popupWindow = new PopupWindow(frameLayout, btnLabelSelect.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);//设置点击任何其它地方都能取消当前Popup
                popupWindow.setBackgroundDrawable(getDrawable(R.drawable.shape_label_popup_bg));
                popupWindow.showAsDropDown(btnLabelSelect);
                break;
            case R.id.btn_label_add:
                if (mLabelOptionSelected == null) {
                    showMessage(getString(R.string.please_choose_label));
                    return;
                }
                // OK and Cancel are shown only when the presenter accepts the label, so a rejected
                // add leaves the menu hidden.
                if (mPresenter.addLabel(mLabelOptionSelected)) {
                    showConfirmMenu(true);
                }
                break;
            default:
                break;

        }
    }

    private void takeThetaPhoto() {
        String thetaIp = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
        String num = DeviceUtils.getInstance().getThetaDevice().num;
        String userName = "THETA" + DeviceUtils.getInstance().getThetaDevice().username;

        Intent takephotoIntent = new Intent(FactoryOperationActivity.this, TakePhotoActivity.class);
        // An empty UUID and zero location and floor-plan ids are passed, together with the project
        // name and id.
        takephotoIntent.putExtra("standingPositionUUID", "");
        takephotoIntent.putExtra("locationId", 0L);
        takephotoIntent.putExtra("floorPlanPictureId", 0L);
        takephotoIntent.putExtra("projectName", mPresenter.getWorkingProject().getProjectName());
        takephotoIntent.putExtra("projectId", projectId);
        takephotoIntent.putExtra("thetaIp", thetaIp);
        takephotoIntent.putExtra("userName", userName);
        takephotoIntent.putExtra("password", num);
        // Started without a result. The new images arrive through LoadThetaEvent instead of
        // onActivityResult.
        startActivity(takephotoIntent);
    }

    private void importPictures() {
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        intent.putExtra("projectId", projectId);
        // Started for a result so onActivityResult can reload the image list once the selector
        // returns.
        startActivityForResult(intent, REQUEST_FACTORY_OPERATION);
    }

    private String formatDivide(float part, float whole) {
        DecimalFormat df = new DecimalFormat(".0");
        return df.format(part * 100 / whole);
    }

    @Override
    public void showConfirmMenu(boolean show) {
        // INVISIBLE, unlike GONE, keeps the buttons' layout space, so nearby views do not shift
        // when the menu toggles.
        if (show) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // Streams composed with this transformer are tied to this activity's lifecycle through
        // RxLifecycle.
        return this.bindToLifecycle();
    }

    @Override
    public void mark(String imageUrl) {
        // Starts placing a label on the given image and shows OK/Cancel so the user can confirm or
        // drop it.
        pictureOperationView.addLabelStart(imageUrl, true);
        showConfirmMenu(true);
    }

    @Override
    public void setHeadImgName(String headImgName) {
        // Shows the text as "<original point label>:<name>" and passes the same name to the
        // presenter's adapter so the list can mark the head image.
        tvHeadImg.setText(String.format("%s:%s", getString(R.string.original_point), headImgName));
        mPresenter.setHeadImgToAdapter(headImgName);
    }

    @Override
    public void setWorkingImgName(String workingImgName) {
        tvWorkingImg.setText(workingImgName);
    }

    @Override
    public void showProgressDialog(String message, int time, DialogInterface.OnCancelListener onCancelListener) {
        // The dialog is built only on the first call. Every call sets the current message and
        // cancel listener, reshows it and replaces any pending timeout with a new one. A null
        // onCancelListener would throw when the dialog is cancelled.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener((dialog) -> {
            onCancelListener.onCancel(dialog);
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
        });
        progressDialog.show();

        // Example: time = 10 queues a 10,000 ms timeout after any earlier one is removed. If the
        // dialog is still showing then, cancel() runs the listener above (which clears the
        // handler), followed by the device-not-found message.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    showMessage(getString(R.string.bt_device_not_found));
                }
            }
        }, time * 1000);
    }

    @Override
    public void hideProgressDialog() {
        // The timeout is removed before dismissing, so it cannot fire later. dismiss() does not
        // call the OnCancelListener, so the caller's cancel callback is not run here.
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
        //需要处理多种回调事件;
        switch (event.type) {
            case 1:
            case 4:// 传入图片
                mPresenter.addThumb(event.mImageRow);
                break;
            case 3://所有图片传完
                mPresenter.getOperationImgList();
                EventBus.getDefault().post(new StandEvent(10));//更新主页已有站点状态
                mPresenter.setWorkImgToNewestImg();
                break;
            case 2:
                mPresenter.notifyDatas();
                break;
            default:
                break;
        }

    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(UploadThetaEvent event) {
        //需要处理多种回调事件;
        switch (event.type) {
            case 1000:// 准备上传图片
                mPresenter.setImageStatusUploadStart(event.mImageRow);
                break;
            case 1002://更新上传进度
                mPresenter.setImageStatusUploadProgressUpdated(event.mImageRow);
                break;
            case 1001://已完成上传
                mPresenter.setImageStatusUploadDone(event.mImageRow);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.e("requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code is only logged, and the list stays as it was.
        if (requestCode == REQUEST_FACTORY_OPERATION && resultCode == PictureSelectorActivity.RESULT_PICTURE_SELECTOR) {
            mPresenter.getOperationImgList();
        }

    }

    @Override
    protected void onDestroy() {
        // The order stops the repeating poll and the Bluetooth recheck and unregisters the
        // receiver before the dialogs are dismissed. That way no callback touches a finished
        // activity, and no dialog window leaks.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mBluetoothHandler.removeCallbacksAndMessages(null);
        hideProgressDialog();
        hideLoading();
        if (pictureOperationView != null) {
            // The picture view is recycled before super.onDestroy, and the null check covers the
            // case where binding never ran.
            pictureOperationView.recycle();
        }
        super.onDestroy();
    }

    private void displayGuide(){
    }

}
