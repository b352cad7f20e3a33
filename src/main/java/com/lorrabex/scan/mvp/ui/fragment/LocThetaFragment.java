/*
 * Shows one standing position's THETA photos and lets the user start a capture. onCreate reads the
 * arguments set by newInstance, injects the presenter through Dagger and registers on the
 * EventBus. onCreateView then passes the ids to the presenter, which builds the adapter and loads
 * the rows that are not yet uploaded. A capture runs through a tip dialog, then the host's
 * ThetaListener, then TakePhotoActivity, while LoadThetaEvent posts for this position update the
 * thumbnails. Wi-Fi and network state can arrive before the view exists, so they are kept in
 * fields until showWifiState can draw them.
 */
package com.lorrabex.scan.mvp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevo.model.AccessPoint;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jess.arms.base.App;
import com.jess.arms.utils.UiUtils;
import com.lorrabex.scan.R;
import com.lorrabex.scan.di.component.DaggerLocThetaComponent;
import com.lorrabex.scan.di.module.LocThetaModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.mvp.contract.LocThetaContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.presenter.LocThetaPresenter;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.lorrabex.scan.utils.DeviceUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import javax.inject.Inject;

/**
 * 站点的 THETA 页: 站点的 theta 照片, 用热点上的 theta 相机拍照
 */
public class LocThetaFragment extends RxFragment implements LocThetaContract.View {
    /**
     * Bundle keys shared by newInstance and onCreate; each value must be written and read under
     * the same key.
     */
    private static final String ARG_UUID = "standingPositionUUID";
    private static final String ARG_FLOOR_ID = "floorPlanPictureId";
    private static final String ARG_PROJECT_NAME = "projectName";
    private static final String ARG_PROJECT_ID = "projectId";
    private static final String ARG_LOCATION_ID = "locationId";

    private TextView mTvWifiName;
    private TextView mTvNetwork;
    private TextView mTvThetaName;
    private RecyclerView mRecyclerView;

    @Inject
    LocThetaPresenter mPresenter;

    /**
     * Implemented by the host activity, which onAttach casts to this type; an activity without it
     * fails with ClassCastException on attach.
     */
    public interface ThetaListener {
        void takePhoto(boolean isExect, String originName);

        void thetaRefresh();
    }

    private ThetaListener mListener;
    private ProgressDialog mProgressDialog;
    private String standingPositionUUID;
    private long floorPlanPictureId;
    private String projectName;
    private long projectId;
    private long locationId;
    // 视图创建前收到的 Wi-Fi 和网络状态, 视图创建后再显示
    private String wifiName = "";
    private boolean networkOk = true;

    public static LocThetaFragment newInstance(String standingPositionUUID, long floorPlanPictureId, String projectName, long projectId, long locationId) {
        LocThetaFragment fragment = new LocThetaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, standingPositionUUID);
        args.putLong(ARG_FLOOR_ID, floorPlanPictureId);
        args.putString(ARG_PROJECT_NAME, projectName);
        args.putLong(ARG_PROJECT_ID, projectId);
        args.putLong(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (ThetaListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Bundle set by newInstance; a fragment created another way has no arguments
        // to read.
        Bundle args = getArguments();
        standingPositionUUID = args.getString(ARG_UUID);
        floorPlanPictureId = args.getLong(ARG_FLOOR_ID);
        projectName = args.getString(ARG_PROJECT_NAME);
        projectId = args.getLong(ARG_PROJECT_ID);
        locationId = args.getLong(ARG_LOCATION_ID);
        // The presenter is injected here, so it exists before onCreateView uses it; the component
        // is built on the app-wide component held by the App application class.
        DaggerLocThetaComponent.builder()
                .appComponent(((App) getActivity().getApplication()).getAppComponent())
                .locThetaModule(new LocThetaModule(this))
                .build()
                .inject(this);
        // Stays registered until onDestroy, so events can arrive while no view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loc_theta, container, false);
        mTvWifiName = view.findViewById(R.id.tv_wifi_name);
        mTvNetwork = view.findViewById(R.id.tv_network);
        mTvThetaName = view.findViewById(R.id.tv_theta_name);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The take-photo button only opens the tip dialog; the dialog's OK goes to the activity it
        // attaches to, not to this fragment.
        view.findViewById(R.id.btn_take_photo).setOnClickListener(v -> new ThetaTipFragment().show(getFragmentManager(), "tip"));
        mProgressDialog = new ProgressDialog(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Draws any Wi-Fi or network state that came in before the view existed.
        showWifiState();
        // The presenter gets the ids and the activity first, then builds the adapter, then runs
        // the first load with 0. The recycler and text fields it calls back into are already
        // assigned above.
        mPresenter.setUUid(standingPositionUUID, floorPlanPictureId, projectName, projectId, locationId);
        mPresenter.setActivity(getActivity());
        mPresenter.initAdapter();
        mPresenter.getDbDataNoUpload(0);
        return view;
    }

    /**
     * 拍照提示确认后连接相机
     */
    public void onFragmentOk() {
        // Forwards to the host's takePhoto with false and an empty name.
        mListener.takePhoto(false, "");
    }

    public void connectWifiOk(String projectName) {
        // Takes the IP and num of the THETA device held by DeviceUtils; num is passed as the
        // password.
        takeThetaPhoto(DeviceUtils.getInstance().getThetaDevice().ip, DeviceUtils.getInstance().getThetaDevice().num);
    }

    public void connectWifiError() {
        showMessage(getString(R.string.loc_theta_not_connected));
    }

    private void takeThetaPhoto(String ip, String password) {
        DeviceInfo theta = DeviceUtils.getInstance().getThetaDevice();
        Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
        intent.putExtra("standingPositionUUID", standingPositionUUID);
        intent.putExtra("locationId", locationId);
        intent.putExtra("floorPlanPictureId", floorPlanPictureId);
        intent.putExtra("projectName", projectName);
        intent.putExtra("projectId", projectId);
        intent.putExtra("thetaIp", "http://" + ip + "/");
        intent.putExtra("userName", "THETA" + theta.username);
        intent.putExtra("password", password);
        startActivity(intent);
    }

    /**
     * 相机取图: 1、4 一张新图, 2 取图进度, 3 取完, 从数据库重读
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(LoadThetaEvent event) {
        // Events for other standing positions are ignored; standingPositionUUID comes from the
        // arguments and must not be null here.
        if (!standingPositionUUID.equals(event.standUuid)) {
            return;
        }
        // Any other type value does nothing.
        if (event.type == 1 || event.type == 4) {
            mPresenter.addThumb(event.mImageRow);
        } else if (event.type == 2) {
            mPresenter.notifyDatas();
        } else if (event.type == 3) {
            mPresenter.getDbData(0);
        }
    }

    public void refreshFloorId(long floorPlanPictureId) {
        // The local copy is kept in step with the presenter, so a later capture intent carries the
        // new floor id.
        this.floorPlanPictureId = floorPlanPictureId;
        mPresenter.refreshFloorId(floorPlanPictureId);
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
        showWifiState();
    }

    public void networkIsOk() {
        networkOk = true;
        showWifiState();
    }

    public void networkIsBad() {
        networkOk = false;
        showWifiState();
    }

    private void showWifiState() {
        // Skipped while there is no view; the values stay in the fields and onCreateView calls
        // this again.
        if (mTvWifiName != null) {
            mTvWifiName.setText(wifiName.isEmpty() ? getString(R.string.loc_no_wifi) : wifiName);
            mTvNetwork.setText(networkOk ? R.string.loc_network_ok : R.string.loc_network_bad);
        }
    }

    @Override
    public void setAdapter(CardAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override
    public void setThetaFileName(String fileName) {
        mTvThetaName.setText(fileName);
    }

    @Override
    public void getThetaName(String fileName) {
        mTvThetaName.setText(fileName);
    }

    @Override
    public void getThetaError(String error) {
        showMessage(error);
    }

    @Override
    public void showProgress(String content) {
        // Valid only after onCreateView, which creates the dialog.
        mProgressDialog.setMessage(content);
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        mProgressDialog.dismiss();
    }

    @Override
    public void move(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void showClints(AccessPoint accessPoint) {
        // Lists each access point's SSID in a plain dialog; the items have no click handler, so
        // the list is for reading only.
        String[] ssids = new String[accessPoint.results.accessPoints.size()];
        for (int i = 0; i < ssids.length; i++) {
            ssids[i] = accessPoint.results.accessPoints.get(i).ssid;
        }
        new AlertDialog.Builder(getActivity()).setItems(ssids, null).show();
    }

    @Override
    public void getThetaIp(String ip, String psw) {
        // The presenter's route to the same capture intent as connectWifiOk, with the IP and
        // password supplied by the presenter.
        takeThetaPhoto(ip, psw);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(@NonNull String message) {
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        startActivity(intent);
    }

    @Override
    public void killMyself() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further LoadThetaEvent calls into the presenter before it
        // releases its resources.
        EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
    }
}
