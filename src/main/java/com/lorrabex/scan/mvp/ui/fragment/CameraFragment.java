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

/**
 * 站点的相机页：相机上的照片下载到站点
 */
public class CameraFragment extends BaseFragment {
    private static final String ARG_UUID = "standingPositionUUID";
    private static final String ARG_PROJECT_NAME = "projectName";
    private static final String ARG_PROJECT_ID = "projectId";
    private static final String ARG_FLOOR_ID = "floorPlanPictureId";

    @BindView(R.id.tv_camera_state)
    TextView mCameraState;
    @BindView(R.id.recycler_camera)
    RecyclerView mRecyclerView;

    public interface CameraFragmentListener {
        void connectCameraFalashWifi(boolean isFilter, boolean isExect, String originName);

        void cameraFinish();

        void cameraRfresh();
    }

    /**
     * 站点的相机照片有变化(新下载)时为 true，返回时通知上一界面刷新
     */
    public boolean isDataChange;
    private CameraFragmentListener mListener;
    private String standingPositionUUID;
    private String projectName;
    private long projectId;
    private long floorPlanPictureId;

    public static CameraFragment newInstance(String standingPositionUUID, String projectName, long projectId, long floorPlanPictureId) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, standingPositionUUID);
        args.putString(ARG_PROJECT_NAME, projectName);
        args.putLong(ARG_PROJECT_ID, projectId);
        args.putLong(ARG_FLOOR_ID, floorPlanPictureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraFragmentListener) {
            mListener = (CameraFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        standingPositionUUID = args.getString(ARG_UUID);
        projectName = args.getString(ARG_PROJECT_NAME);
        projectId = args.getLong(ARG_PROJECT_ID);
        floorPlanPictureId = args.getLong(ARG_FLOOR_ID);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loc_camera, container, false);
    }

    @OnClick({R.id.btn_connect_camera, R.id.btn_camera_refresh})
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view.getId() == R.id.btn_connect_camera) {
            mListener.connectCameraFalashWifi(true, false, "");
        } else {
            mListener.cameraRfresh();
        }
    }

    public void refreshFloorId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * 手机已连上相机的 WiFi
     */
    public void flashWifiOk(String wifiName) {
        if (mCameraState != null) {
            mCameraState.setText(wifiName);
        }
    }

    public void connectErorr(String error) {
        if (mCameraState != null) {
            mCameraState.setText(error);
        }
    }
}
