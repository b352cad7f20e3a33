/*
 * Shows one standing position: its ID, uploader and time in the toolbar, the MAC of the saved
 * THETA device, a live connection label and a horizontal card gallery of captured images. initData
 * reads the launching Intent and hands the stand details to the presenter before the adapter is
 * set up and local THETA data is loaded. Event-bus messages are filtered by standing position UUID
 * and then add thumbnails, refresh the list or reload data, and some of them set result code 5000
 * for the caller. Capture starts TakePhotoActivity with the saved device's address and
 * credentials. When no device is saved, the user first picks a hotspot client and enters its
 * 10-character number.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.di.component.DaggerStandingPositionDetailComponent;
import com.lorrabex.scan.di.module.StandingPositionDetailModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.event.ThetaChangeEvent;
import com.lorrabex.scan.mvp.contract.StandingPositionDetailContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.presenter.StandingPositionDetailPresenter;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.WiFiUtil;
import com.lorrabex.scan.widget.cardgallery.CardScaleHelper;
import com.lorrabex.scan.widget.cardgallery.SpeedRecyclerView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.UiUtils;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 站点详情
 */
public class StandingPositionDetailActivity extends BaseActivity<StandingPositionDetailPresenter> implements StandingPositionDetailContract.View {

    /**
     * Used only in the toolbar title; it is 0 when the Intent has no "id" extra.
     */
    private int id;
    /**
     * Filled from the "standId" extra, then passed to the presenter and to TakePhotoActivity as
     * "locationId".
     */
    public long locationId;
    public long floorPlanPictureId;
    public String projectName;
    public long projectId;
    /**
     * Ties this screen to incoming LoadThetaEvents; events that carry any other UUID are dropped.
     */
    private String standingPositionUUID;
    private String time;
    /**
     * Name of the uploader; the toolbar click compares it with the logged-in user name before
     * allowing edits.
     */
    private String uploadName;
    private boolean isNewStand;
    private MaterialDialog materialDialog;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_theta_mac)
    TextView mTvThetaMac;

    @BindView(R.id.tv_theta_state)
    TextView mTvThetaState;

    private LinearLayoutManager mLinearLayoutManager;

    @BindView(R.id.recyclerView)
    SpeedRecyclerView mRecyclerView;
    /**
     * Created while the activity is constructed on the main thread, so it uses the main Looper and
     * the polling runnable may touch views.
     */
    Handler mMainHandler = new Handler();
    /**
     * User record read from shared preferences; it stays null if deserialisation fails.
     */
    private Constant mConstant;
    //标志
    private boolean isThetaChange;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerStandingPositionDetailComponent
                .builder()
                .appComponent(appComponent)
                .standingPositionDetailModule(new StandingPositionDetailModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void launchActivity(@NonNull Intent intent) {

    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_standing_position_detail;
    }

    /**
     * getExtra runs first so the presenter already holds the stand details and this activity when
     * initAdapter and the local THETA data load call into it; initUserInfo fills mConstant before
     * any toolbar click can read it.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        getExtra();
        initAdapter();
        initUserInfo();
        initToolBar();
        setDeviceInfo();
        setLocalFileName();
        initDeviceConnectState();
    }

    private void initAdapter() {
        mPresenter.initAdapter();
        // Horizontal, non-reversed list; CardScaleHelper is attached to the RecyclerView and
        // starts at item 0.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        CardScaleHelper mCardScaleHelper = new CardScaleHelper();
        mCardScaleHelper.setCurrentItemPos(0);
        mCardScaleHelper.attachToRecyclerView(mRecyclerView);
    }

    private void getFaroState() {
    }

    /**
     * Each call paints the label green or red from DeviceStateManager and re-posts itself. This
     * forms an endless polling loop that only onDestroy stops.
     */
    private void initDeviceConnectState() {
        if (DeviceStateManager.getInstance().isThetaConnected()) {
            mTvThetaState.setTextColor(Color.GREEN);
            mTvThetaState.setText("已连接");
        } else {
            mTvThetaState.setTextColor(Color.RED);
            mTvThetaState.setText("未连接");
        }
        //每1.5秒刷新一次连接状态
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDeviceConnectState();
            }
        }, 1500);
    }

    /**
     * 接收相机拍完图片的消息
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(LoadThetaEvent event) {
        // Only this stand's images reach the gallery; messages for any other standing position
        // return here.
        if (!event.standUuid.equals(standingPositionUUID)) {
            return;
        }
        // Types 1 and 4 both add one thumbnail, and 2 redraws the list. Type 3 sets result 5000,
        // broadcasts StandEvent(10) and reloads local data. Any other type is ignored.
        switch (event.type) {
            case 1:
                mPresenter.addThumb(event.mImageRow);
                break;
            case 2:
                mPresenter.notifyDatas();
                break;
            case 3:
                setResult(5000);
                EventBus.getDefault().post(new StandEvent(10));
                mPresenter.getLocalThetaData();
                break;
            case 4:
                mPresenter.addThumb(event.mImageRow);
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(ThetaChangeEvent event) {
        // A false change does nothing; a true one sets the same result code 5000 as event type 3
        // and reloads the local THETA data.
        if (event.change) {
            showLoading();
            //theta切换了
            setResult(5000);
            mPresenter.getLocalThetaData();
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending status poll; without it the runnable would keep re-posting and would
        // hold this activity after it is destroyed.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void setLocalFileName() {
        mPresenter.getLocalThetaData();
    }

    private void setDeviceInfo() {
        // Shows the MAC of the device currently stored in DeviceUtils.
        mTvThetaMac.setText(DeviceUtils.getInstance().getThetaDevice().mac);
    }

    private void initUserInfo() {
        try {
            // Deserialises the "USER" preference entry. On IOException or ClassNotFoundException
            // the stack trace is printed and mConstant stays null, which the toolbar check treats
            // as not allowed to edit.
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(getApplication(), "USER"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getExtra() {
        Intent intent = getIntent();
        // Missing numeric extras fall back to 0 and missing strings to null.
        id = intent.getIntExtra("id", 0);

        locationId = intent.getLongExtra("standId", 0l);

        floorPlanPictureId = intent.getLongExtra("floorPlanPictureId", 0l);
        projectName = intent.getStringExtra("projectName");
        projectId = intent.getLongExtra("projectId", 0l);
        standingPositionUUID = intent.getStringExtra("standingPositionUUID");
        time = intent.getStringExtra("time");
        uploadName = intent.getStringExtra("uploadName");
        isNewStand = intent.getBooleanExtra("new", false);
        // Stand details and the activity are handed to the presenter here, before any presenter
        // loading in initData.
        mPresenter.setStandingPositionInfo(standingPositionUUID, floorPlanPictureId, projectName, projectId,locationId);
        mPresenter.setActivity(this);
    }


    private void initToolBar() {
        setSupportActionBar(mToolbar);
        // Three parts separated by blank lines; a missing uploadName or time is concatenated as
        // the text "null".
        setTitle("ID:" + id + "\n\n\n" +
                uploadName + "\n\n\n" +
                time);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow only finishes; the caller receives whatever result code an earlier event
        // set, if any.
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

    @OnClick({R.id.toolbar, R.id.btn_manual_take_pic, R.id.rl_theta_mac})
    public void onClick(View view) {
        // Hotspot state is read on every click, but only the manual capture branch uses it.
        boolean hotSpot = WiFiUtil.getInstance(MyAppclication.getInstance()).isWifiApEnabled();
        switch (view.getId()) {
            case R.id.toolbar:
                // Only the uploader may edit: a null name on either side, or a different name,
                // shows the refusal message.
                if (uploadName == null || mConstant == null || !uploadName.equals(mConstant.userName)) {
                    showMessage(getString(R.string.user_can_edit));
                    return;
                }

                break;
            case R.id.btn_manual_take_pic:
                // Capture is refused while the phone's Wi-Fi hotspot is off.
                if (!hotSpot) {
                    showMessage("请打开热点");
                    return;
                }
                // With a saved device the capture screen opens at once. Otherwise the user picks
                // one of the hotspot's connected clients and enters its number, and that client is
                // saved as the device.
                if (DeviceUtils.getInstance().hasThetaDevice()) {
                    takeThetaPhoto();
                } else {
                    ArrayList<DeviceInfo> deviceInfoList = WiFiUtil.getHotspotInfoList();
                    if (deviceInfoList.isEmpty()) {
                        showMessage("未检测到有设备连接");
                    } else {
                        new MaterialDialog.Builder(this)
                                .items(deviceInfoList)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        DeviceInfo deviceInfo = deviceInfoList.get(position);
                                        showInputDeviceNumDialog(deviceInfo);
                                        Log.e(TAG, "onSelection: " + deviceInfo);
                                    }
                                })
                                .show();
                    }
                }
                break;
            case R.id.rl_theta_mac:
                // Like the capture picker, this one asks for the device number before saving the
                // chosen device.
                ArrayList<DeviceInfo> deviceInfoList1 = WiFiUtil.getHotspotInfoList();
                if (deviceInfoList1.isEmpty()) {
                    showMessage("未检测到有设备连接");
                } else {
                    MaterialDialog show = new MaterialDialog.Builder(this)
                            .items(deviceInfoList1)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    DeviceInfo deviceInfo = deviceInfoList1.get(position);
                                    showInputDeviceNumDialog(deviceInfo);
                                }
                            })
                            .show();
                    Window window = show.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // width is an int, so the compound assignment truncates: 600 becomes 720.
                        // The special values -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) come out
                        // unchanged as -1 and -2.
                        attributes.width *= 1.2;
                        window.setAttributes(attributes);
                    }
                }
                break;
        }
    }

    /**
     * Input is required and limited to exactly 10 characters by inputRange(10, 10), so the
     * substring below always has two characters to drop.
     */
    private void showInputDeviceNumDialog(DeviceInfo deviceInfo) {
        new MaterialDialog.Builder(this)
                .title("输入设备编号")
                .content("提示：查看设备底部的10个字符")
                .input("请输入正确的设备编号(10个字符)", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .inputRange(10, 10)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String stringResult = dialog.getInputEditText().getText().toString();
                        // Example: the input "AB12345678" gives num "12345678", with the first two
                        // characters dropped, and username "AB12345678". The device is then saved
                        // and its MAC is shown.
                        String password = stringResult.substring(2);
                        deviceInfo.num = password;
                        deviceInfo.username = stringResult;
                        DeviceUtils.getInstance().saveThetaDevice(deviceInfo);
                        mTvThetaMac.setText(deviceInfo.mac);
                        Log.e(TAG, "onSelection: " + deviceInfo);
                    }
                })
                .show();
    }

    private void takeThetaPhoto() {
        String ip = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
        String num = DeviceUtils.getInstance().getThetaDevice().num;
        String macSubStingLast2 = "THETA" + DeviceUtils.getInstance().getThetaDevice().username;
        Intent intent = new Intent(StandingPositionDetailActivity.this, TakePhotoActivity.class);
        intent.putExtra("standingPositionUUID", standingPositionUUID);
        intent.putExtra("locationId", locationId);
        intent.putExtra("floorPlanPictureId", floorPlanPictureId);
        intent.putExtra("projectName", projectName);
        intent.putExtra("projectId", projectId);
        intent.putExtra("thetaIp", ip);
        intent.putExtra("userName", macSubStingLast2);
        intent.putExtra("password", num);
        startActivity(intent);
    }

    @Override
    public void showMessage(@NonNull String message) {
        UiUtils.snackbarText(message);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void showDialog(String str) {
        // One progress dialog is built, not cancelable and indeterminate, then reused; later calls
        // change its text and show it again.
        if (materialDialog == null) {
            materialDialog = new MaterialDialog.Builder(this)
                    .content(str)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        } else {
            materialDialog.setContent(str);
            materialDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        materialDialog.dismiss();
    }

    @Override
    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setAdapter(CardAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void getAllStandData(StandThetaResponse standThetaResponse) {
        // A null response is ignored; any other response only triggers a presenter refresh, and
        // its content is not read here.
        if (standThetaResponse != null) {
            mPresenter.refreshData();
        }
    }

    private void dbData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }
}
