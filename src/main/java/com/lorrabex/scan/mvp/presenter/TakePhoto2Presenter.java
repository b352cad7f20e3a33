/*
 * Drives a Wi-Fi panoramic camera through HZCameraManager: it joins the camera's network from a
 * scanned QR code, connects, and takes photos. Each photo is downloaded into a temporary folder on
 * the phone, which is listed newest first in a selectable RecyclerView. Selected temporary photos
 * can be deleted, or moved into the working FactoryProject on a background thread, where each one
 * takes the next number from the project's image counter. mTempList is the one list behind the
 * adapter. The connection state and mIsTakingPhoto decide whether a camera command may run, and
 * camera callbacks reach the view only through runOnUI.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.hozo.camera.library.cameramanager.HZCameraManager;
import com.hozo.camera.library.cameramanager.HZSystemInfoModel;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.CustomUtils;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.contract.TakePhoto2Contract;
import com.lorrabex.scan.utils.SpfManager;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 用全景相机(Hozo 相机库,通过 Wi-Fi)拍照:照片先下载到手机上的临时图片库,
 * 再把选中的照片加入工厂项目。相机回调可能在后台线程,界面更新都经 runOnUI 回到主线程。
 */
@ActivityScope
public class TakePhoto2Presenter extends BasePresenter<TakePhoto2Contract.Model, TakePhoto2Contract.View> {
    /**
     * 临时图片库目录
     */
    private final String mTempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/XhwTemp/";

    private Application mApplication;
    private ThetaDao mThetaDao = new ThetaDao();
    private HZCameraManager mCameraManager = HZCameraManager.getInstance();

    private FactoryProject mWorkingProject;
    /**
     * Backs mAdapter; the index of an entry here is its adapter position.
     */
    private List<PictureSelectorPresenter.Picture> mTempList = new ArrayList<>();
    private PictureSelectorPresenter.PictureAdapter mAdapter;
    /**
     * Holds either the latest Wi-Fi delay timer or the latest add-to-project task; starting one
     * replaces the reference, so terminateRunningTask disposes only the most recent.
     */
    private Disposable mDisposable;
    /**
     * 拍照并下载的过程中为 true
     */
    private boolean mIsTakingPhoto = false;

    @Inject
    public TakePhoto2Presenter(TakePhoto2Contract.Model model, TakePhoto2Contract.View rootView, Application application) {
        super(model, rootView);
        this.mApplication = application;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mApplication = null;
    }

    /**
     * 相机回调可能在界面销毁后才到,此时不再更新界面
     */
    private void runOnUI(Runnable runnable) {
        // The outer check avoids posting once the view is gone; the inner one covers the view
        // being released while the task waits on the main thread.
        if (mRootView != null) {
            mRootView.runOnUI(() -> {
                if (mRootView != null) runnable.run();
            });
        }
    }

    public void setWorkingProject(FactoryProject project) {
        this.mWorkingProject = project;
    }

    public RecyclerView.Adapter getXhwTempImageListAdapter() {
        // Built once and then reused; tapping a row flips its selected flag and redraws only that
        // row. getXhwTempImageList and the photo callbacks notify mAdapter without a null check,
        // so this method must be called before them.
        if (mAdapter == null) {
            mAdapter = new PictureSelectorPresenter.PictureAdapter(mTempList, position -> {
                PictureSelectorPresenter.Picture picture = mTempList.get(position);
                picture.selected = !picture.selected;
                mAdapter.notifyItemChanged(position);
            });
        }
        return mAdapter;
    }

    /**
     * 读取临时图片库,新拍的在前
     */
    public void getXhwTempImageList() {
        mTempList.clear();
        // listFiles returns null when the folder does not exist yet, for example before the first
        // photo, and the list then stays empty.
        File[] files = new File(mTempPath).listFiles();
        if (files != null) {
            // Sorting by lastModified in descending order puts the newest file first, matching
            // takePhoto, which inserts at index 0; subfolders are skipped.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                if (file.isFile()) {
                    mTempList.add(new PictureSelectorPresenter.Picture(file.getAbsolutePath(), file.lastModified()));
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void initCameraStatus() {
        boolean connected = mCameraManager.isConnected();
        mRootView.setCameraConnectState(connected);
        // 未连接时也可点拍照,由界面提示先连接相机
        mRootView.setTakePhotoButtonEnable(true);
        mRootView.setOperationEnable(true);
        mRootView.setCameraState(connected ? "相机已连接" : "相机未连接");
        // System info is fetched only when a connection already exists.
        if (connected) {
            updateSystemInfo();
        }
    }

    public boolean getIsCameraNotReady() {
        return !mCameraManager.isConnected() || mIsTakingPhoto;
    }

    public void connectToCamera() {
        mRootView.setCameraState("正在连接相机…");
        // Both outcomes update the view through runOnUI because the callback thread is not
        // controlled here; a successful connect also refreshes system info.
        mCameraManager.connect(new HZCameraManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runOnUI(() -> {
                    mRootView.setCameraConnectState(true);
                    mRootView.setCameraState("相机已连接");
                    updateSystemInfo();
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUI(() -> {
                    mRootView.setCameraConnectState(false);
                    mRootView.setCameraState("连接相机失败");
                    mRootView.showMessage(message);
                });
            }
        });
    }

    /**
     * 扫描相机上的二维码(WIFI:S:<名称>;T:<加密>;P:<密码>;;),让手机加入相机的 Wi-Fi 后连接相机
     */
    public void findAndConnectToCameraWifi(String qrContent) {
        String ssid = null;
        String password = null;
        // Example: "WIFI:S:Cam;T:WPA;P:pw;;" becomes "S:Cam;T:WPA;P:pw;;" once the prefix is cut,
        // and splitting yields S:Cam, T:WPA and P:pw, since split drops trailing empty fields.
        // That gives ssid Cam and password pw; the T field is ignored.
        if (qrContent != null && qrContent.startsWith("WIFI:")) {
            for (String field : qrContent.substring(5).split(";")) {
                if (field.startsWith("S:")) {
                    ssid = field.substring(2);
                } else if (field.startsWith("P:")) {
                    password = field.substring(2);
                }
            }
        }
        // Without an S: field there is no network to join, so the method stops here; a missing P:
        // field is allowed.
        if (ssid == null) {
            mRootView.showMessage("无法识别的相机二维码");
            return;
        }
        WifiManager wifiManager = (WifiManager) mApplication.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // Android expects plain-text SSIDs and passphrases wrapped in double quotes; an empty or
        // missing password sets up an open network with no key management.
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the configuration is rejected, and enableNetwork with true
        // disables the other configured networks so the phone joins this one; either failure ends
        // the attempt.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            mRootView.showMessage("加入相机Wi-Fi失败");
            return;
        }
        // The delay timer is kept in mDisposable and bound through the view's life() transformer;
        // connectToCamera then runs on the main thread.
        mRootView.setCameraState("正在加入相机Wi-Fi…");
        // 等 Wi-Fi 切换完成再连接相机
        mDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(aLong -> connectToCamera());
    }

    /**
     * 拍照后把照片下载进临时图片库
     */
    public void takePhoto() {
        // The flag and the disabled buttons stay in place until finishTakePhoto runs, on one of
        // three outcomes: take failure, download failure or download success.
        mIsTakingPhoto = true;
        mRootView.setTakePhotoButtonEnable(false);
        mRootView.setOperationEnable(false);
        mRootView.setCameraState("正在拍照…");
        mCameraManager.takePhoto(new HZCameraManager.Callback<String>() {
            @Override
            public void onSuccess(String remotePath) {
                runOnUI(() -> mRootView.setCameraState("正在下载照片…"));
                // This runs on the camera callback's thread, not through runOnUI: the folder is
                // created if it is missing, and the local name is XHW_ plus the current time to
                // the second, ending in .JPG.
                new File(mTempPath).mkdirs();
                String localPath = mTempPath + "XHW_" + CustomUtils.getNowTime("yyyyMMddHHmmss") + ".JPG";
                mCameraManager.downloadFile(remotePath, localPath, new HZCameraManager.Callback<String>() {
                    @Override
                    public void onSuccess(String filePath) {
                        runOnUI(() -> {
                            // The new photo goes to the front to keep the newest-first order, with
                            // the current time recorded as its timestamp.
                            mTempList.add(0, new PictureSelectorPresenter.Picture(filePath, System.currentTimeMillis()));
                            mAdapter.notifyItemInserted(0);
                            finishTakePhoto("拍照完成");
                            updateSystemInfo();
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        runOnUI(() -> finishTakePhoto("下载照片失败：" + message));
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUI(() -> finishTakePhoto("拍照失败：" + message));
            }
        });
    }

    private void finishTakePhoto(String state) {
        // Restores everything takePhoto disabled and shows the outcome text; every caller reaches
        // it through runOnUI.
        mIsTakingPhoto = false;
        mRootView.setTakePhotoButtonEnable(true);
        mRootView.setOperationEnable(true);
        mRootView.setCameraState(state);
    }

    private void updateSystemInfo() {
        mCameraManager.getSystemInfo(new HZCameraManager.Callback<HZSystemInfoModel>() {
            @Override
            public void onSuccess(HZSystemInfoModel info) {
                runOnUI(() -> mRootView.updateCameraSystemInfo(info));
            }

            @Override
            public void onFailure(String message) {
                // A failed info request is only logged, and the view keeps the info it already
                // shows.
                KLog.e("get camera system info failed: " + message);
            }
        });
    }

    public void deleteAllPhotosInCamera() {
        // Unlike resetCameraPosition, this sends the command without checking getIsCameraNotReady;
        // the loading indicator is hidden on both outcomes.
        mRootView.showLoading();
        mCameraManager.deleteAllFiles(new HZCameraManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runOnUI(() -> {
                    mRootView.hideLoading();
                    mRootView.showMessage("相机图片已清空");
                    updateSystemInfo();
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUI(() -> {
                    mRootView.hideLoading();
                    mRootView.showMessage("清空相机图片失败：" + message);
                });
            }
        });
    }

    public void resetCameraPosition() {
        // Refused while disconnected, and also while a photo is being taken or downloaded.
        if (getIsCameraNotReady()) {
            mRootView.showMessage("请先连接相机");
            return;
        }
        mCameraManager.resetPosition(new HZCameraManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runOnUI(() -> mRootView.showMessage("相机已复位"));
            }

            @Override
            public void onFailure(String message) {
                runOnUI(() -> mRootView.showMessage("相机复位失败：" + message));
            }
        });
    }

    public boolean hasTempImages() {
        return !mTempList.isEmpty();
    }

    public void deleteSelectedImages() {
        // Iterator.remove keeps the loop valid while matching entries leave the list; each
        // selected file is deleted from disk along with its entry.
        Iterator<PictureSelectorPresenter.Picture> iterator = mTempList.iterator();
        while (iterator.hasNext()) {
            PictureSelectorPresenter.Picture picture = iterator.next();
            if (picture.selected) {
                new File(picture.path).delete();
                iterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 把选中的临时照片移入项目的 thetas 目录并存库
     */
    public void addSelectedImageToProject() {
        // The selection is copied on the main thread first, so the background task and the later
        // removeAll work on one fixed set even if taps change flags in the meantime.
        List<PictureSelectorPresenter.Picture> selected = new ArrayList<>();
        for (PictureSelectorPresenter.Picture picture : mTempList) {
            if (picture.selected) selected.add(picture);
        }
        if (selected.isEmpty()) {
            mRootView.showMessage("请先选择照片");
            return;
        }
        mRootView.showLoading();
        mDisposable = Observable.fromCallable(() -> {
            // The user constants are read once per batch through SpfManager and reused for every
            // picture; each source file is deleted only after its addImageToProject call returns.
            FactoryConstant constant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            for (PictureSelectorPresenter.Picture picture : selected) {
                addImageToProject(picture.path, constant);
                new File(picture.path).delete();
            }
            return selected.size();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(count -> {
                    mRootView.hideLoading();
                    // Only the pictures in the snapshot are removed from the list, once all of
                    // them have been added.
                    mTempList.removeAll(selected);
                    mAdapter.notifyDataSetChanged();
                    mRootView.showMessage("已添加" + count + "张照片到项目");
                }, throwable -> {
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    // 可能已加入一部分,重新读取临时图片库
                    getXhwTempImageList();
                    mRootView.showMessage("添加照片失败");
                });
    }

    private void addImageToProject(String srcPath, FactoryConstant constant) {
        // 项目图片计数器加一作为新图片名,如 7.JPG
        long counter = mWorkingProject.getImageCounter() + 1;
        // The counter is saved with the project before the picture is stored, so a failure in
        // savePicture never leads to the number being reused; mWorkingProject must have been set
        // through setWorkingProject first.
        mWorkingProject.setImageCounter(counter);
        new FactoryProjectDb().saveProject(mWorkingProject);
        PictureSelectorPresenter.savePicture(mApplication, mThetaDao, mWorkingProject, constant, srcPath,
                counter + ".JPG", -1, false);
    }

    public void terminateRunningTask() {
        // Disposes only the reference held in mDisposable; camera commands that were already
        // issued are not cancelled here.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
