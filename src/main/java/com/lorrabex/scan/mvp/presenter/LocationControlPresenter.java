package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.mvp.contract.LocationControlContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.WiFiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@ActivityScope
public class LocationControlPresenter extends BasePresenter<LocationControlContract.Model, LocationControlContract.View> {
    private Application mApplication;
    private ScanApi mScanApi;
    private WifiManager mWifiManager;
    private StandingsDao mStandingsDao = new StandingsDao();
    private Activity mActivity;
    private StandingEntity mStandingEntity;
    private String standingPositionUUID;
    private long floorPlanPictureId;
    private long locationId;
    private String projectName;
    private long projectId;
    private int id;
    private String uploadName;
    //正在连接设备, 取消时停止
    private Disposable mConnecting;
    //等待 Wi-Fi 搜索结果
    private BroadcastReceiver mScanReceiver;

    @Inject
    public LocationControlPresenter(LocationControlContract.Model model, LocationControlContract.View rootView,
                                    Application application, ScanApi scanApi) {
        super(model, rootView);
        this.mApplication = application;
        this.mScanApi = scanApi;
        this.mWifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void getLocalStandingData(String standingPositionUUID, long floorPlanPictureId, long locationId, String projectName, long projectId) {
        this.standingPositionUUID = standingPositionUUID;
        this.floorPlanPictureId = floorPlanPictureId;
        this.locationId = locationId;
        this.projectName = projectName;
        this.projectId = projectId;
        List<StandingEntity> stands = mStandingsDao.getStandingsByStandUUIDId(standingPositionUUID);
        mStandingEntity = stands.isEmpty() ? null : stands.get(0);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setInfo(int id, String uploadName) {
        this.id = id;
        this.uploadName = uploadName;
    }

    public void refrshFloorId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * 服务器上站点的 FARO、THETA、相机数据, 失败时交回 null
     */
    public void getStandingAllData() {
        mScanApi.getStandingPositionByUUID(standingPositionUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> mRootView.getAllStandData(response), throwable -> {
                    throwableStr(mApplication, throwable);
                    mRootView.getAllStandData(null);
                });
    }

    /**
     * 当前 Wi-Fi 名称和信号格数, 是否有网络
     */
    @SuppressWarnings("deprecation")
    public void detectNetworkState() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID()) ? "" : info.getSSID().replace("\"", "");
        mRootView.setWifiState(ssid, info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5));
        mRootView.netWork(WiFiUtil.isOpenNetwork(mApplication));
    }

    /**
     * 改站点编号: 本地站点只改数据库, 已上传的先改服务器
     */
    public void changStandId() {
        if (mStandingEntity == null) {
            return;
        }
        EditText editText = new EditText(mActivity);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(R.string.site_stand_id_hint);
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.site_stand_change_id)
                .setView(editText)
                .setNegativeButton(R.string.site_cancel, null)
                .setPositiveButton(R.string.site_ok, (dialog, which) -> {
                    String text = editText.getText().toString().trim();
                    int newId;
                    try {
                        newId = text.isEmpty() ? 0 : Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (newId <= 0) {
                        return;
                    }
                    long editTime = System.currentTimeMillis();
                    if (mStandingEntity.getIsLocalOnly()) {
                        saveStandId(newId, editTime);
                        return;
                    }
                    mScanApi.changeStandAddId(standingPositionUUID, editTime, newId, newId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(mRootView.life())
                            .subscribe(response -> {
                                if (response.code == 0) {
                                    saveStandId(newId, editTime);
                                } else {
                                    mRootView.showMessage(response.getMsg());
                                }
                            }, throwable -> throwableStr(mApplication, throwable));
                }).show();
    }

    private void saveStandId(int newId, long editTime) {
        mStandingEntity.setUserSetViewId(newId);
        mStandingEntity.setStandAddIdNum(newId);
        mStandingEntity.setEditTime(editTime);
        mStandingsDao.updateStandingEntity(mStandingEntity);
        mRootView.changeIdOk(String.valueOf(newId));
    }

    /**
     * THETA: 相机须连在本机热点上。按保存的 MAC 在热点客户端中找到相机的地址, 等相机应答
     */
    public void test() {
        if (!WiFiUtil.getInstance(mApplication).isWifiApEnabled()) {
            mRootView.connectErorr(mApplication.getString(R.string.loc_open_hotspot));
            return;
        }
        if (!DeviceUtils.getInstance().hasThetaDevice()) {
            mRootView.connectErorr(mApplication.getString(R.string.none_device_info));
            return;
        }
        mRootView.showDialog(mApplication.getString(R.string.device_connecting));
        DeviceInfo theta = DeviceUtils.getInstance().getThetaDevice();
        connect(Observable.interval(0, 1, TimeUnit.SECONDS).take(10).filter(t -> {
            for (DeviceInfo info : WiFiUtil.getHotspotInfoList()) {
                if (info.mac.equalsIgnoreCase(theta.mac) && !info.ip.equals(theta.ip)) {
                    theta.ip = info.ip;
                    DeviceUtils.getInstance().saveThetaDevice(theta);
                    DeviceStateManager.getInstance().clearThetaConnectState();
                }
            }
            return DeviceStateManager.getInstance().isThetaConnected();
        }), mApplication.getString(R.string.no_device_connection));
    }

    /**
     * 搜索附近 Wi-Fi; isFilter 时只留 FlashAir 的, isExect 时直接连名为 originName 的
     */
    public void searchFlashAirWifi(boolean isFilter, String connectType, boolean isExect, String originName) {
        mRootView.showProgressDialog(mApplication.getString(R.string.loc_searching_wifi), true);
        unregisterScanReceiver();
        mScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterScanReceiver();
                mRootView.dismissProgressDialog();
                List<ScanResult> list = new ArrayList<>();
                for (ScanResult result : mWifiManager.getScanResults()) {
                    if (isExect && result.SSID.equals(originName)) {
                        connectDevice(result);
                        return;
                    }
                    if (!isFilter || result.SSID.toLowerCase().contains("flashair")) {
                        list.add(result);
                    }
                }
                if (list.isEmpty()) {
                    mRootView.connectErorr(mApplication.getString(R.string.loc_no_wifi_found));
                } else {
                    mRootView.showChooseWifiDialog(list);
                }
            }
        };
        mApplication.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();
    }

    private void unregisterScanReceiver() {
        if (mScanReceiver != null) {
            mApplication.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }

    /**
     * 连上选中的 Wi-Fi (手机上已保存的配置, 否则作为开放网络)
     */
    @SuppressWarnings("deprecation")
    public void connectDevice(ScanResult result) {
        String ssid = "\"" + result.SSID + "\"";
        int netId = -1;
        for (WifiConfiguration configuration : mWifiManager.getConfiguredNetworks()) {
            if (ssid.equals(configuration.SSID)) {
                netId = configuration.networkId;
            }
        }
        if (netId == -1) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = ssid;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            netId = mWifiManager.addNetwork(configuration);
        }
        mWifiManager.enableNetwork(netId, true);
        mRootView.showDialog(mApplication.getString(R.string.device_connecting));
        connect(Observable.interval(1, 1, TimeUnit.SECONDS).take(15)
                .filter(t -> ssid.equals(mWifiManager.getConnectionInfo().getSSID())), mApplication.getString(R.string.loc_wifi_connect_error));
    }

    /**
     * 第一个通过检查的时刻为连接成功, 检查次数用完为失败
     */
    private void connect(Observable<Long> checks, String error) {
        cancelConnecting();
        mConnecting = checks.firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    mRootView.dismissDialog();
                    mRootView.flashWifiOk(projectName);
                }, throwable -> {
                    mRootView.dismissDialog();
                    mRootView.connectErorr(throwableStr(mApplication, throwable));
                }, () -> {
                    mRootView.dismissDialog();
                    mRootView.connectErorr(error);
                });
    }

    public void cancelConnecting() {
        if (mConnecting != null) {
            mConnecting.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelConnecting();
        unregisterScanReceiver();
        this.mApplication = null;
        this.mActivity = null;
    }
}
