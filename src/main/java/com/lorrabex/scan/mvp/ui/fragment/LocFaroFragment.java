package com.lorrabex.scan.mvp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseFragment;
import com.lorrabex.scan.greendao.entity.FaroEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点的 FARO 页：扫描仪上的文件和站点的 FARO 记录
 */
public class LocFaroFragment extends BaseFragment {
    private static final String ARG_UUID = "standingPositionUUID";
    private static final String ARG_FLOOR_ID = "floorPlanPictureId";
    private static final String ARG_PROJECT_NAME = "projectName";
    private static final String ARG_PROJECT_ID = "projectId";

    @BindView(R.id.tv_faro_state)
    TextView mFaroState;
    @BindView(R.id.tv_wifi_state)
    TextView mWifiState;
    @BindView(R.id.tv_net_state)
    TextView mNetState;
    @BindView(R.id.recycler_faro_files)
    RecyclerView mFileRecycler;
    @BindView(R.id.recycler_faro_records)
    RecyclerView mRecordRecycler;

    public interface FaroFragmentListen {
        void connectFalashWifi(boolean isFilter, boolean isExect, String originName);

        void faroFinish();

        void faroRefresh();
    }

    private FaroFragmentListen mListener;
    private String standingPositionUUID;
    private long floorPlanPictureId;
    private String projectName;
    private long projectId;
    private final List<FaroEntity> mRecords = new ArrayList<>();
    // 视图创建前收到的状态，视图创建后再显示
    private String wifiName;
    private Boolean networkOk;

    public static LocFaroFragment newInstance(String standingPositionUUID, long floorPlanPictureId, String projectName, long projectId) {
        LocFaroFragment fragment = new LocFaroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, standingPositionUUID);
        args.putLong(ARG_FLOOR_ID, floorPlanPictureId);
        args.putString(ARG_PROJECT_NAME, projectName);
        args.putLong(ARG_PROJECT_ID, projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FaroFragmentListen) {
            mListener = (FaroFragmentListen) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        standingPositionUUID = args.getString(ARG_UUID);
        floorPlanPictureId = args.getLong(ARG_FLOOR_ID);
        projectName = args.getString(ARG_PROJECT_NAME);
        projectId = args.getLong(ARG_PROJECT_ID);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loc_faro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showState();
    }

    @OnClick({R.id.btn_connect_faro, R.id.btn_faro_refresh})
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view.getId() == R.id.btn_connect_faro) {
            mListener.connectFalashWifi(true, false, "");
        } else {
            mListener.faroRefresh();
        }
    }

    public void refreshFloorId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * 服务器上站点的 FARO 记录，null 时清空
     */
    public void setData(List<FaroEntity> faroInfos) {
        mRecords.clear();
        if (faroInfos != null) {
            mRecords.addAll(faroInfos);
        }
    }

    public void setWifiState(String wifiName, int level) {
        this.wifiName = wifiName;
        showState();
    }

    public void networkIsOk() {
        networkOk = true;
        showState();
    }

    public void networkIsBad() {
        networkOk = false;
        showState();
    }

    private void showState() {
        if (mWifiState == null) {
            return;
        }
        mWifiState.setText(wifiName == null || wifiName.isEmpty() ? getString(R.string.fls_no_wifi) : wifiName);
        if (networkOk != null) {
            mNetState.setText(networkOk ? R.string.fls_network_ok : R.string.fls_network_bad);
        }
    }
}
