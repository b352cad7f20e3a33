/*
 * Shows one standing position's scanner file list and its Faro records, together with Wi-Fi and
 * network status. A Handler loop checks DeviceStateManager every 1.5 s and re-lists the files on
 * the io scheduler whenever the state turns connected. Tapping a file saves a FaroEntity and a
 * FaroFile for this position, then refreshes the records list. That list merges local records with
 * server records given through setData and is refreshed on FaroDownEvent. Status values that
 * arrive before the view exists are stored and drawn in onViewCreated.
 */
package com.lorrabex.scan.mvp.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseFragment;
import com.lorrabex.scan.event.FaroDownEvent;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroFileDownDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.model.entity.SmbFileEntity;
import com.lorrabex.scan.mvp.ui.adapter.SmbFileAdapter;
import com.lorrabex.scan.mvp.ui.holder.FaroFileHolder;
import com.lorrabex.scan.utils.BreakpointDownloader;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 站点的 FARO 页：扫描仪上的文件和站点的 FARO 记录。点状态栏从热点的设备中选择扫描仪，
 * 扫描仪连上后列出其 Scans/Scans/ 下的文件，点文件把它记到站点并由 DownLoadFaroService 下载。
 */
public class LocFaroFragment extends BaseFragment {
    private static final String ARG_UUID = "standingPositionUUID";
    private static final String ARG_FLOOR_ID = "floorPlanPictureId";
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
    private long projectId;
    /**
     * The list shown by mRecordAdapter: local records first, then server records that have no
     * local match.
     */
    private final List<FaroEntity> mRecords = new ArrayList<>();
    /**
     * The last server list from setData, kept so every showRecords call can merge it again.
     */
    private final List<FaroEntity> mCloudRecords = new ArrayList<>();
    private final List<SmbFileEntity> mFiles = new ArrayList<>();
    private DefaultAdapter<FaroEntity> mRecordAdapter;
    private SmbFileAdapter mFileAdapter;
    private final Handler mHandler = new Handler();
    /**
     * A single Runnable instance lets the loop re-post itself, and removeCallbacksAndMessages can
     * then cancel it.
     */
    private final Runnable mStateLoop = this::showFaroState;
    /**
     * null means the state is not yet shown. This forces the next check to redraw and, if
     * connected, to re-list.
     */
    private Boolean faroConnected;
    private Disposable mListDisposable;
    // 视图创建前收到的状态，视图创建后再显示
    private String wifiName;
    /**
     * null means no network report has arrived yet, and then mNetState is left as it is.
     */
    private Boolean networkOk;

    public static LocFaroFragment newInstance(String standingPositionUUID, long floorPlanPictureId, String projectName, long projectId) {
        LocFaroFragment fragment = new LocFaroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, standingPositionUUID);
        args.putLong(ARG_FLOOR_ID, floorPlanPictureId);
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
        projectId = args.getLong(ARG_PROJECT_ID);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loc_faro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // Tapping the status text lets the user pick the device from the hotspot clients.
        mFaroState.setOnClickListener(v -> chooseFaro());
        // File taps go to addFaroFile, which ignores folders.
        mFileAdapter = new SmbFileAdapter(mFiles, this::addFaroFile);
        mFileRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mFileRecycler.setAdapter(mFileAdapter);
        mRecordAdapter = new DefaultAdapter<FaroEntity>(mRecords) {
            @Override
            public BaseHolder<FaroEntity> getHolder(View v, int viewType) {
                return new FaroFileHolder(v);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_faro_file;
            }
        };
        mRecordRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecordRecycler.setAdapter(mRecordAdapter);
        // Draws any state received before the view existed, then starts the 1.5 s state loop.
        showState();
        showRecords();
        showFaroState();
    }

    @Override
    public void onDestroyView() {
        // Stops the loop, because otherwise it would keep touching mFaroState after the views are
        // unbound.
        mHandler.removeCallbacksAndMessages(null);
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 每 1.5 秒显示扫描仪是否连上；连上时列出扫描仪上的文件
     */
    private void showFaroState() {
        boolean connected = DeviceStateManager.getInstance().isFaroConnected();
        // Views are redrawn only on a change or after a reset. For example null → true redraws and
        // lists, and true → true only re-posts.
        if (faroConnected == null || faroConnected != connected) {
            faroConnected = connected;
            mFaroState.setText(connected ? R.string.fls_faro_connected : R.string.fls_faro_not_connected);
            mFaroState.setTextColor(connected ? Color.GREEN : Color.RED);
            // Disconnecting does not clear mFiles, so the last listing stays visible.
            if (connected) {
                listFaroFiles();
            }
        }
        // Re-posts on every pass, whatever the state, until onDestroyView removes it.
        mHandler.postDelayed(mStateLoop, 1500);
    }

    private void listFaroFiles() {
        // Only the newest listing may deliver its files.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        // On error the failure is only logged and mFiles keeps its previous contents.
        mListDisposable = Observable.fromCallable(SmbFileEntity::listFaroScans)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    mFiles.clear();
                    mFiles.addAll(files);
                    mFileAdapter.notifyDataSetChanged();
                }, throwable -> KLog.e(throwable));
    }

    /**
     * 点扫描仪状态：从手机热点的设备中选择扫描仪
     */
    private void chooseFaro() {
        List<DeviceInfo> devices = WiFiUtil.getHotspotInfoList();
        // With no hotspot clients there is nothing to choose, so only a snackbar is shown.
        if (devices.isEmpty()) {
            UiUtils.snackbarText(getString(R.string.fls_no_faro));
            return;
        }
        String[] items = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            items[i] = devices.get(i).toString();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fls_choose_faro)
                .setItems(items, (dialog, which) -> {
                    // Resetting faroConnected makes the next check redraw and re-list even if the
                    // state did not change.
                    DeviceUtils.getInstance().saveFaroDevice(devices.get(which));
                    faroConnected = null;
                })
                .show();
    }

    /**
     * 扫描仪上的文件记到站点，由 DownLoadFaroService 下载到 工程id/站点uuid/ 下
     */
    private void addFaroFile(SmbFileEntity file) {
        // Folders cannot be recorded, so a tap on one does nothing.
        if (file.isDirectory) {
            return;
        }
        FaroDao faroDao = new FaroDao();
        // Name matching stops a second record for a file this position already has.
        for (FaroEntity faroEntity : faroDao.findFaroByUUID(standingPositionUUID)) {
            if (file.name.equals(faroEntity.getOriginalFileName())) {
                return;
            }
        }
        // The target folder is DIR_PATH + projectId/uuid. Files go straight into it, unlike camera
        // photos, which use a camera/ subfolder.
        File dir = new File(BreakpointDownloader.DIR_PATH + projectId + "/" + standingPositionUUID);
        dir.mkdirs();
        FaroEntity faroEntity = new FaroEntity();
        faroEntity.setStandingPositionUUID(standingPositionUUID);
        faroEntity.setFloorPlanPictureId(floorPlanPictureId);
        faroEntity.setProjectId(projectId);
        faroEntity.setOriginalFileName(file.name);
        faroEntity.setFileName(file.name);
        faroEntity.setFileDirName(dir.getPath());
        faroEntity.setAllDownSize(file.length);
        faroEntity.setDownSize(0L);
        faroDao.saveFaro(faroEntity);
        // The download entry uses the file's remote path as its url and dir/name as its local
        // target.
        FaroFile faroFile = new FaroFile();
        faroFile.fileName = file.name;
        faroFile.fileSize = String.valueOf(file.length);
        faroFile.url = file.path;
        faroFile.filePath = new File(dir, file.name).getPath();
        // Stored under this standing position's uuid. The records list is then refreshed to show
        // the new entry.
        new FaroFileDownDao().saveFile(standingPositionUUID, faroFile);
        showRecords();
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(FaroDownEvent event) {
        // Each download event refreshes the merged records list.
        showRecords();
    }

    /**
     * 本地的记录在前，服务器上另有的记录在后
     */
    private void showRecords() {
        // Before onViewCreated the adapter is null. The data is kept and shown when the view is
        // built.
        if (mRecordAdapter == null) {
            return;
        }
        mRecords.clear();
        mRecords.addAll(new FaroDao().findFaroByUUID(standingPositionUUID));
        // Local: [a], cloud: [a, b] → [a (local), b (cloud)]. The check runs against the growing
        // mRecords, so a name repeated in the cloud list is added only once.
        for (FaroEntity cloud : mCloudRecords) {
            boolean isLocal = false;
            for (FaroEntity local : mRecords) {
                isLocal |= local.getOriginalFileName().equals(cloud.getOriginalFileName());
            }
            if (!isLocal) {
                mRecords.add(cloud);
            }
        }
        mRecordAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.btn_connect_faro, R.id.btn_faro_refresh})
    public void onClick(View view) {
        // With no listener attached, neither button does anything.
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
        // Only records created later by addFaroFile use the new floor id.
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * 服务器上站点的 FARO 记录，null 时清空
     */
    public void setData(List<FaroEntity> faroInfos) {
        // null clears the server records, so only local records remain after the merge.
        mCloudRecords.clear();
        if (faroInfos != null) {
            mCloudRecords.addAll(faroInfos);
        }
        showRecords();
    }

    public void setWifiState(String wifiName, int level) {
        // The name is stored so showState can draw it now or once the view exists. level is not
        // used.
        this.wifiName = wifiName;
        showState();
    }

    public void networkIsOk() {
        // Stored even without a view, and drawn by showState in onViewCreated.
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
        // A null or empty Wi-Fi name shows the "no Wi-Fi" string instead.
        mWifiState.setText(wifiName == null || wifiName.isEmpty() ? getString(R.string.fls_no_wifi) : wifiName);
        // The network line changes only after a report has arrived.
        if (networkOk != null) {
            mNetState.setText(networkOk ? R.string.fls_network_ok : R.string.fls_network_bad);
        }
    }
}
