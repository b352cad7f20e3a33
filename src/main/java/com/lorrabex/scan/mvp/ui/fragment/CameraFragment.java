/*
 * Shows two lists for one standing position: photos found on the camera over HTTP, and this
 * position's stored camera records. Listing runs on the io scheduler, and its result replaces
 * mFiles before showPhotos rebuilds mPhotos and each file's downloaded flag. Tapping a camera
 * photo saves a CameraEntity record, then download starts DownLoadCameraService with that file's
 * URL and target path. Download progress comes back as CameraDownEvent through EventBus, which
 * sets isDataChange and refreshes both lists. Connect and refresh are handed to the hosting
 * Activity when it implements CameraFragmentListener.
 */
package com.lorrabex.scan.mvp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lorrabex.scan.event.CameraDownEvent;
import com.lorrabex.scan.greendao.CameraDao;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.mvp.ui.adapter.DownCameraAdapter;
import com.lorrabex.scan.mvp.ui.holder.CameraHolder;
import com.lorrabex.scan.service.DownLoadCameraService;
import com.lorrabex.scan.utils.BreakpointDownloader;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 站点的相机页：手机连上相机的 WiFi(FlashAir 卡)后列出相机 DCIM 下的照片，点一张由 DownLoadCameraService
 * 下载到站点；下方是站点的相机照片及其下载、上传进度。
 */
public class CameraFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_UUID = "standingPositionUUID";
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
    private long projectId;
    private long floorPlanPictureId;
    /**
     * Camera-side photos from the latest successful listing. They are replaced whole and looked up
     * by name in download.
     */
    private final List<FaroFile> mFiles = new ArrayList<>();
    /**
     * Stored records for this standing position, rebuilt from the DAO on each showPhotos call.
     */
    private final List<CameraEntity> mPhotos = new ArrayList<>();
    private DefaultAdapter<FaroFile> mFileAdapter;
    private DownCameraAdapter mPhotoAdapter;
    private CameraDao mCameraDao;
    /**
     * The listing in progress, disposed before a new one starts and when the view is destroyed.
     */
    private Disposable mListDisposable;

    /**
     * projectName is accepted but not stored. Only the uuid, project id and floor id go into the
     * arguments.
     */
    public static CameraFragment newInstance(String standingPositionUUID, String projectName, long projectId, long floorPlanPictureId) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, standingPositionUUID);
        args.putLong(ARG_PROJECT_ID, projectId);
        args.putLong(ARG_FLOOR_ID, floorPlanPictureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, mListener stays null and the connect and
        // refresh buttons only re-list.
        if (context instanceof CameraFragmentListener) {
            mListener = (CameraFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance. Otherwise getArguments is null and
        // this line throws.
        Bundle args = getArguments();
        standingPositionUUID = args.getString(ARG_UUID);
        projectId = args.getLong(ARG_PROJECT_ID);
        floorPlanPictureId = args.getLong(ARG_FLOOR_ID);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loc_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is matched by the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        mCameraDao = new CameraDao();
        mFileAdapter = new DefaultAdapter<FaroFile>(mFiles) {
            @Override
            public void onBindViewHolder(BaseHolder<FaroFile> holder, int position) {
                super.onBindViewHolder(holder, position);
                FaroFile file = mFiles.get(position);
                // A tapped camera row becomes a stored record and starts a download through
                // addPhoto.
                holder.itemView.setOnClickListener(v -> addPhoto(file));
            }

            @Override
            public BaseHolder<FaroFile> getHolder(View v, int viewType) {
                return new CameraHolder(v);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_camera_file;
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mFileAdapter);
        // The photo adapter gets download as its callback for retrying or continuing a stored
        // record.
        mPhotoAdapter = new DownCameraAdapter(mPhotos, this::download);
        RecyclerView photoRecycler = view.findViewById(R.id.recycler_camera_down);
        photoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        photoRecycler.setAdapter(mPhotoAdapter);
        // Stored records show at once, and the camera listing fills in when its network call
        // finishes.
        showPhotos();
        listCameraFiles();
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops a late result from writing to mCameraState after its views are
        // unbound.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @OnClick({R.id.btn_connect_camera, R.id.btn_camera_refresh})
    public void onClick(View view) {
        // Refresh re-lists the camera even when no listener is attached, and then also tells the
        // listener.
        if (view.getId() == R.id.btn_camera_refresh) {
            listCameraFiles();
        }
        if (mListener == null) {
            return;
        }
        if (view.getId() == R.id.btn_connect_camera) {
            mListener.connectCameraFalashWifi(true, false, "");
        } else {
            mListener.cameraRfresh();
        }
    }

    /**
     * 相机(FlashAir 卡)DCIM 下各文件夹中的照片：command.cgi?op=100 每行 "目录,文件名,大小,属性,日期,时间"，属性 16 是文件夹
     */
    private void listCameraFiles() {
        String cameraUrl = getString(R.string.camera_url);
        // Only the newest listing may deliver, so an older, slower one cannot overwrite fresher
        // results.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        // Runs on io. Any exception, such as an unreachable camera or a bad number, goes to the
        // error handler below.
        mListDisposable = Observable.fromCallable(() -> {
            List<FaroFile> files = new ArrayList<>();
            for (String[] dir : fileList(cameraUrl, "/DCIM")) {
                // The attribute is tested as a bit mask. A value of "16" gives 16 & 16 = 16 and is
                // treated as a folder, while "32" gives 0 and is skipped.
                if ((Integer.parseInt(dir[3]) & 16) != 0) {
                    for (String[] photo : fileList(cameraUrl, dir[0] + "/" + dir[1])) {
                        FaroFile file = new FaroFile();
                        file.fileName = photo[1];
                        file.fileSize = photo[2];
                        // For the row "/DCIM/100ABC,IMG1.JPG,2048000,32,…", the url is cameraUrl +
                        // "/DCIM/100ABC/IMG1.JPG".
                        file.url = cameraUrl + photo[0] + "/" + photo[1];
                        // The local target sits under DIR_PATH + projectId/uuid/camera/ and keeps
                        // the camera's file name.
                        file.filePath = BreakpointDownloader.DIR_PATH + projectId + "/" + standingPositionUUID + "/camera/" + photo[1];
                        files.add(file);
                    }
                }
            }
            return files;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    // The list is replaced rather than merged, and showPhotos recomputes the flags
                    // and notifies both adapters.
                    mFiles.clear();
                    mFiles.addAll(files);
                    showPhotos();
                    mCameraState.setText(R.string.fls_camera_connected);
                }, throwable -> {
                    // Any failure marks the camera as not connected and leaves the previous mFiles
                    // in place.
                    KLog.e(throwable);
                    mCameraState.setText(R.string.fls_camera_not_connected);
                });
    }

    /**
     * Fetches one folder listing from the camera's command endpoint and returns the split data
     * rows. I/O errors propagate to the caller.
     */
    private static List<String[]> fileList(String cameraUrl, String dir) throws Exception {
        List<String[]> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(cameraUrl + "/command.cgi?op=100&DIR=" + dir).openStream()))) {
            // 首行是 WLANSD_FILELIST
            reader.readLine();
            String line;
            // A reply with only the header line gives an empty list.
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                // Only rows with exactly six fields are kept, so a name that contains a comma
                // drops that row.
                if (fields.length == 6) {
                    list.add(fields);
                }
            }
        }
        return list;
    }

    /**
     * 相机上的照片记到站点并下载；已记过的照片不再记
     */
    private void addPhoto(FaroFile file) {
        // A photo already recorded for this position under the same name is ignored, so taps are
        // not duplicated.
        if (!mCameraDao.findCameraByUUID(standingPositionUUID, file.fileName).isEmpty()) {
            return;
        }
        CameraEntity cameraEntity = new CameraEntity();
        cameraEntity.setStandingPositionUUID(standingPositionUUID);
        cameraEntity.setOriginalFileName(file.fileName);
        cameraEntity.setFloorPlanOictureId(floorPlanPictureId);
        // fileSize must be a decimal string, because it becomes the record's total size.
        cameraEntity.setAllDownSize(Long.parseLong(file.fileSize));
        cameraEntity.setDownSize(0L);
        mCameraDao.saveCamera(cameraEntity);
        // The new record is shown before the download starts, so it appears even if the service is
        // slow to begin.
        showPhotos();
        download(cameraEntity);
    }

    /**
     * 下载(或继续下载)站点的一张相机照片
     */
    private void download(CameraEntity cameraEntity) {
        // The URL and path come only from the current camera listing. A record whose name is not
        // listed starts nothing.
        for (FaroFile file : mFiles) {
            if (file.fileName.equals(cameraEntity.getOriginalFileName())) {
                getActivity().startService(new Intent(getActivity(), DownLoadCameraService.class)
                        .putExtra("id", cameraEntity.getId()).putExtra("url", file.url).putExtra("filePath", file.filePath));
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(CameraDownEvent event) {
        // Runs on the main thread. Each event, failed or not, marks the data as changed and
        // refreshes both lists.
        isDataChange = true;
        if (event.failed) {
            mCameraState.setText(R.string.fls_camera_down_failed);
        }
        showPhotos();
    }

    /**
     * 站点的相机照片；相机上已下载到站点的照片标为已下载
     */
    private void showPhotos() {
        // mPhotos is refilled in place because the photo adapter holds this same list instance.
        mPhotos.clear();
        mPhotos.addAll(mCameraDao.findCamerasByUUID(standingPositionUUID));
        for (FaroFile file : mFiles) {
            List<CameraEntity> records = mCameraDao.findCameraByUUID(standingPositionUUID, file.fileName);
            // A camera file counts as downloaded only if a record exists and the first match
            // reports getIsDownload.
            file.isDownload = !records.isEmpty() && records.get(0).getIsDownload();
        }
        mFileAdapter.notifyDataSetChanged();
        mPhotoAdapter.notifyDataSetChanged();
    }

    public void refreshFloorId(long floorPlanPictureId) {
        // Only records created later by addPhoto use the new floor id. Records already saved keep
        // theirs.
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * 手机已连上相机的 WiFi
     */
    public void flashWifiOk(String wifiName) {
        // mCameraState is null before binding or after unbinding, and then the whole update,
        // including re-listing, is skipped.
        if (mCameraState != null) {
            mCameraState.setText(wifiName);
            mPhotoAdapter.setWifiName(wifiName);
            listCameraFiles();
        }
    }

    public void connectErorr(String error) {
        // The same guard applies: errors that arrive while no view is bound are dropped.
        if (mCameraState != null) {
            mCameraState.setText(error);
        }
    }
}
