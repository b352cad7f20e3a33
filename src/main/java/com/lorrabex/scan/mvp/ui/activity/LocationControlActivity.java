/*
 * Shows three device fragments as tabs for one standing position. The position's identifiers come
 * from the launching intent and are passed to the presenter and to each fragment. Fragments call
 * back through the listener methods, which record a connect type or a refresh type and then ask
 * the presenter to search Wi-Fi, connect or reload stand data. The presenter answers through the
 * View methods, and each answer is routed to the fragment that matches the stored type. Leaving
 * the screen sets result 20 if the stand id changed, or 10 if fragment data changed.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.di.component.DaggerLocationControlComponent;
import com.lorrabex.scan.di.module.LocationControlModule;
import com.lorrabex.scan.event.RefreshPicDataEvent;
import com.lorrabex.scan.mvp.contract.LocationControlContract;
import com.lorrabex.scan.mvp.presenter.LocationControlPresenter;
import com.lorrabex.scan.mvp.ui.fragment.CameraFragment;
import com.lorrabex.scan.mvp.ui.fragment.LocFaroFragment;
import com.lorrabex.scan.mvp.ui.fragment.LocThetaFragment;
import com.lorrabex.scan.mvp.ui.fragment.ThetaTipFragment;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.base.AdapterViewPager;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * # 顶点控制界面
 */
public class LocationControlActivity
        extends BaseActivity<LocationControlPresenter>
        implements LocationControlContract.View, LocFaroFragment.FaroFragmentListen,
        LocThetaFragment.ThetaListener, CameraFragment.CameraFragmentListener, ThetaTipFragment.OnFragmentInteractionListener {
    /**
     * These strings are stored in connectType and refreshType and compared with equals, so routing
     * depends on the exact value.
     */
    public static final String FARO = "FARO";
    public static final String THETA = "THETA";
    public static final String CAMERA = "CAMERA";
    public static final String ALL = "ALL";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private LocFaroFragment mFaroFragment;
    private LocThetaFragment mThetaFragment;
    private CameraFragment mCameraFragment;
    //标示界面连接的是FARO、THETA 还是 CAMERA
    private String connectType = "";
    /**
     * refreshType starts as ALL, so the first stand-data load fills the first tab. Each refresh
     * callback overwrites it and nothing resets it to ALL. connectType starts empty, so before any
     * connect callback the Wi-Fi dialog uses its last title and connect results reach no fragment.
     */
    private String refreshType = ALL;

    //界面跳转返回值
    public static final int RESULT_FARO = 30;
    public static final int DELETE_LOCA = 90;

    /**
     * These fields are public and mutable; onReceive can replace floorPlanPictureId after
     * start-up.
     */
    public long floorPlanPictureId;
    public long locationId;
    public String projectName;
    public long projectId;
    private boolean isThetaChange;
    /**
     * Set only by changeIdOk and never cleared; it turns the exit result into 20.
     */
    private boolean isStandIdChange;
    private String time;
    private boolean isNewStand;
    /**
     * Stays null if the stored user cannot be read, and the toolbar click then refuses to edit the
     * stand id.
     */
    private Constant mConstant;
    private String uploadName;

    private int id;
    private String standingPositionUUID;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerLocationControlComponent //如找不到该类,请编译一下项目
                .builder()
                .appComponent(appComponent)
                .locationControlModule(new LocationControlModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_location_control;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (BaseUrl.APP_STATUS != 1){
            BaseUrl.changeNet(this);
        }
        Intent intent = getIntent();
        // Missing extras fall back to 0, null or false. isNewStand false means stored stand data
        // is fetched further down.
        id = intent.getIntExtra("id", 0);
        locationId = intent.getLongExtra("standId", 0);
        floorPlanPictureId = intent.getLongExtra("floorPlanPictureId", 0);
        projectName = intent.getStringExtra("projectName");
        projectId = intent.getLongExtra("projectId", 0);
        standingPositionUUID = intent.getStringExtra("standingPositionUUID");
        time = intent.getStringExtra("time");
        uploadName = intent.getStringExtra("uploadName");
        isNewStand = intent.getBooleanExtra("new", false);
        // Created before any presenter call, because showProgressDialog uses wifiDialog without a
        // null check.
        wifiDialog = new ProgressDialog(this);
        // The fragments must exist before the presenter runs, since callbacks such as setWifiState
        // and netWork call into them directly.
        initViewPager();
        try {
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(getApplication(), "USER"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        initToolBar();
        // The presenter receives the position identifiers, the activity and the upload info before
        // stand data is requested. A new stand skips getStandingAllData.
        mPresenter.getLocalStandingData(standingPositionUUID, floorPlanPictureId, locationId, projectName, projectId);
        mPresenter.setActivity(this);
        mPresenter.setInfo(id, uploadName);
        if (!isNewStand) {
            mPresenter.getStandingAllData();
        }
        mPresenter.detectNetworkState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void initToolBar() {
        setSupportActionBar(mToolbar);
        // Id, uploader and time are separated by three line breaks; changeIdOk rebuilds the same
        // layout with the new id.
        setTitle("ID:" + id + "\n\n\n" + uploadName + "\n\n\n" + time);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> {
            // Changed data plus changed id gives 20, and changed data alone gives 10. A changed id
            // alone gives 20. With no changes no result is set, so the caller sees the platform's
            // default canceled result.
            if (isThetaChange || mCameraFragment.isDataChange) {
                if (isStandIdChange) {
                    setResult(20);
                } else {
                    setResult(10);
                }
            } else {
                if (isStandIdChange) {
                    setResult(20);
                }
            }
            finish();
        });
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(RefreshPicDataEvent event) {
        // Only events of type 12 are handled. The floor id is replaced only if it matches the old
        // one, but the current id is pushed to the presenter and all three fragments either way.
        // For example, with id 5 and event 5→8 everything gets 8; with event 6→8 everything gets 5
        // again.
        if (event.type == 12) {
            long oldFloorPicId = event.oldFloorPicId;
            long newFloorPicId = event.newFloorPicId;
            if (floorPlanPictureId == oldFloorPicId) {
                floorPlanPictureId = newFloorPicId;
            }
            mPresenter.refrshFloorId(floorPlanPictureId);
            mFaroFragment.refreshFloorId(floorPlanPictureId);
            mThetaFragment.refreshFloorId(floorPlanPictureId);
            mCameraFragment.refreshFloorId(floorPlanPictureId);
        }
    }


    @OnClick({R.id.down_img, R.id.toolbar})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_img:
                // projectId is nested in a Bundle under the extra "bundle". Request code 1 has no
                // handling beyond the super call in onActivityResult.
                Intent intent = new Intent(this, FlsDownActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("projectId", projectId);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.toolbar:
                // Only the user who uploaded the position may change its id. A null uploader or
                // unreadable user falls through to the message.
                if (uploadName != null && mConstant != null && uploadName.equals(mConstant.userName)) {
                    mPresenter.changStandId();
                } else {
                    showMessage(getString(R.string.user_can_edit));
                }
                break;

            default:
                break;
        }
    }

    private void initViewPager() {
        ArrayList<Fragment> list = new ArrayList<>();
        // List order must match the titles array below, because the adapter pairs them by index.
        mFaroFragment = LocFaroFragment.newInstance(standingPositionUUID, floorPlanPictureId, projectName, projectId);
        mThetaFragment = LocThetaFragment.newInstance(standingPositionUUID, floorPlanPictureId, projectName, projectId, locationId);
        mCameraFragment = CameraFragment.newInstance(standingPositionUUID, projectName, projectId, floorPlanPictureId);
        list.add(mFaroFragment);
        list.add(mThetaFragment);
        list.add(mCameraFragment);
        String[] titles = new String[]{getString(R.string.faro_), getString(R.string.theta), getString(R.string.sony_camera)};
        mViewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager(), list, titles));
        // With three pages, a limit of 2 keeps all of them created, so callbacks can reach any
        // fragment whichever tab is visible.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As the toolbar arrow: a changed stand id returns 20, otherwise changed theta or camera
        // data returns 10.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isThetaChange || mCameraFragment.isDataChange || isStandIdChange) {
                setResult(isStandIdChange ? 20 : 10);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
     * Replaced on every showDialog call; dismissDialog closes only the most recent one.
     */
    private ProgressDialog progressDialog;

    @Override
    public void showDialog(String content) {
        KLog.e("showDialog:" + progressDialog);
        if (progressDialog != null) {
            KLog.e(progressDialog.isShowing());
        }
        // Back cancels the dialog and calls cancelConnecting on the presenter. Touches outside are
        // disabled just after.
        progressDialog = ProgressDialog.show(this, "",
                content, true, true, dialogInterface -> {
                    mPresenter.cancelConnecting();
                });
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismissDialog() {
        KLog.e("dismissDialog  " + progressDialog);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showChooseWifiDialog(List<ScanResult> list) {
        // SSIDs are copied in list order, so the tapped index maps back to the same ScanResult
        // passed to connectDevice.
        String[] wifiArr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            wifiArr[i] = list.get(i).SSID;
        }

        // Anything other than the first or third type constant, including the empty start value,
        // gets the last title.
        int title;
        if (connectType.equals(FARO)) {
            title = R.string.choose_faro_wifi;
        } else if (connectType.equals(CAMERA)) {
            title = R.string.choose_camera_wifi;
        } else {
            title = R.string.choose_theta_wifi;
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setCancelable(false)
                .setItems(wifiArr, (dialogInterface, index) -> mPresenter.connectDevice(list.get(index)))
                .show();
    }

    ProgressDialog wifiDialog;

    @Override
    public void showProgressDialog(String content, boolean cancelable) {
        // Reuses the single dialog from initData. Repeated calls while it is showing only update
        // its message and cancelability.
        wifiDialog.setMessage(content);
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setCancelable(cancelable);
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
    }

    @Override
    public void flashWifiOk(String projectName) {
        // Success goes to the third or second fragment by connectType; the first type and the
        // empty value do nothing.
        if (connectType.equals(FARO)) {

        } else if (connectType.equals(CAMERA)) {
            mCameraFragment.flashWifiOk(projectName);
        } else if (connectType.equals(THETA)) {
            mThetaFragment.connectWifiOk(projectName);
        }
    }

    @Override
    public void connectErorr(String error) {
        if (connectType.equals(FARO)) {

        } else if (connectType.equals(CAMERA)) {
            mCameraFragment.connectErorr(error);
        } else if (connectType.equals(THETA)) {
            mThetaFragment.connectWifiError();
        }
    }

    @Override
    public void getAllStandData(StandThetaResponse body) {
        KLog.e(refreshType + "   " + body);
        // ALL and the first type behave alike: a null body clears the first fragment's data. Other
        // refresh types change nothing here.
        if (refreshType.equals(ALL)) {
            if (body == null) {
                mFaroFragment.setData(null);
            } else {
                mFaroFragment.setData(body.getData().getFaroInfos());
            }
        } else if (refreshType.equals(FARO)) {
            if (body == null) {
                mFaroFragment.setData(null);
            } else {
                mFaroFragment.setData(body.getData().getFaroInfos());
            }
        } else if (refreshType.equals(THETA)) {

        }
    }

    @Override
    public void connectTheta() {
        // Reports a lost Wi-Fi connection to the third fragment's error handler.
        mCameraFragment.connectErorr(getString(R.string.wifi_disconnected));
    }

    @Override
    public void setWifiState(String wifiName, int level) {
        // Wi-Fi state goes to the first two fragments only.
        mFaroFragment.setWifiState(wifiName, level);
        mThetaFragment.setWifiName(wifiName);
    }

    @Override
    public void netWork(boolean status) {
        if (status) {
            mFaroFragment.networkIsOk();
            mThetaFragment.networkIsOk();
        } else {
            mFaroFragment.networkIsBad();
            mThetaFragment.networkIsBad();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // Streams composed with this transformer end at the matching point of this activity's
        // lifecycle.
        return this.bindToLifecycle();
    }

    @Override
    public void changeIdOk(String id) {
        isStandIdChange = true;
        setTitle("ID:" + id + "\n\n\n" + uploadName + "\n\n\n" + time);
    }


    @Override
    public void connectFalashWifi(boolean isFilter, boolean isExect, String originName) {
        // connectType is set before the search, so the later chooser title and connect results go
        // to the first tab. The same holds for the connect callbacks below.
        connectType = FARO;
        mPresenter.searchFlashAirWifi(isFilter, connectType, isExect, originName);
    }

    @Override
    public void faroFinish() {
        finish();
    }

    @Override
    public void faroRefresh() {
        // refreshType is set before the reload, so getAllStandData knows which tab asked for it.
        refreshType = FARO;
        mPresenter.getStandingAllData();
    }

    @Override
    public void takePhoto(boolean isExect, String originName) {
        connectType = THETA;
        mPresenter.test();
    }

    @Override
    public void thetaRefresh() {
        refreshType = THETA;
        mPresenter.getStandingAllData();
    }

    @Override
    public void connectCameraFalashWifi(boolean isFilter, boolean isExect, String originName) {
        connectType = CAMERA;
        mPresenter.searchFlashAirWifi(isFilter, connectType, isExect, originName);
    }

    @Override
    public void cameraFinish() {
        finish();
    }

    @Override
    public void cameraRfresh() {
        refreshType = CAMERA;
        mPresenter.getStandingAllData();
    }

    @Override
    public void onFragmentOk() {
        // Passes the tip fragment's confirmation on to the second fragment.
        mThetaFragment.onFragmentOk();
    }
}
