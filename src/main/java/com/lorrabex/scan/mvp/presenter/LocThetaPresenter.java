/*
 * Manages the list of panoramic camera images for one standing position. Rows are loaded from
 * ThetaDao into thetaImgs, which the CardAdapter built in initAdapter renders, and rows are
 * merged, appended and saved as they change. getThetaFile copies the newest file in the camera
 * folder into the project's thetas folder and records it, and refreshData swaps uploaded rows for
 * a fresh set and rewrites the database. NsdHelper discovery finds the camera's host and a
 * password, and AccessPointsTask instances set, list or delete the camera's client access points,
 * reporting back through accessPointInfo. setUUid, setActivity and initAdapter must run before the
 * list methods, because those use the adapter and the identifiers.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.View;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.mvp.contract.LocThetaContract;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.utils.NsdHelper;
import com.lorrabex.scan.utils.PicUtils;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.Util;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.CustomUtils;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.adapter.ImageAdapter;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.AccessPointListener;
import com.jalnevo.listener.GetStateListener;
import com.jalnevo.model.AccessPoint;
import com.jalnevo.task.AccessPointsTask;
import com.jalnevo.task.GetThetaResultTask;
import com.jalnevo.task.LoadObjectListTask;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

import retrofit2.Retrofit;

@ActivityScope
public class LocThetaPresenter extends BasePresenter<LocThetaContract.Model, LocThetaContract.View> implements LoadObjectListTask.LoadImgListener,
        ImageAdapter.ImgListener, CardAdapter.ImgListener, GetStateListener, AccessPointListener, NsdHelper.NsdFoundListener {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;
    private Retrofit mRetrofit;
    private ThetaDao mThetaDao;
    private FaroDao mFaroDao;
    /**
     * Key for every database query and for each new row; set by setUUid.
     */
    private String standingPositionUUID;
    private long projectId;
    private long locationId;
    /**
     * Copied onto each new row in getThetaFile; refreshFloorId can change it after setUUid.
     */
    private long floorPlanPictureId;
    private String projectName;

    private List<GetThetaResultTask> taskList = new ArrayList<>();
    /**
     * Every access-point task started here is kept so that onDestroy can cancel the ones still
     * running.
     */
    private List<AccessPointsTask> mAccessPointsTasks = new ArrayList<>();
    private Activity mActivity;

    /**
     * Backing list handed to mImgPlanAdapter. Each change is followed by a notify call so the
     * adapter stays in step, and the subscribers below change it only on the main thread.
     */
    private List<ImageRow> thetaImgs = new ArrayList<>();

    private LoadObjectListTask loadImgTask = null;

    private CardAdapter mImgPlanAdapter;

    private NsdHelper mNsdHelper;
    private NsdServiceInfo mNsdServiceInfo;//从服务中获得的
    /**
     * User profile read from preferences in the constructor. It stays null if deserialisation
     * fails, and getThetaFile reads its name and id.
     */
    private Constant mConstant;
    private ArrayList<String> settings;

    @Inject
    public LocThetaPresenter(LocThetaContract.Model model, LocThetaContract.View rootView
            , RxErrorHandler handler, Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi, Retrofit mRetrofit) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        this.mRetrofit = mRetrofit;
        this.mThetaDao = new ThetaDao();
        this.mFaroDao = new FaroDao();
        // The helper reports back through foundServiceInfo and foundServiceInfoError on this
        // presenter.
        mNsdHelper = new NsdHelper(mApplication, this);
        try {
            // Reads the user saved under the USER key, the key LoginPresenter writes. On
            // IOException or ClassNotFoundException the trace is printed and mConstant stays null.
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "USER"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void initAdapter() {
        // Gets thetaImgs, the list this class changes, and takes this presenter as its click
        // listener.
        mImgPlanAdapter = new CardAdapter(mApplication, thetaImgs, mImageLoader, projectName,this);
        mImgPlanAdapter.setActivity(mActivity);
        mRootView.setAdapter(mImgPlanAdapter); //设置Adapter
    }

    /**
     * Identifiers for the current standing position. Call this before any database or file method,
     * since every query and every new row uses them.
     */
    public void setUUid(String standingPositionUUID, long floorPlanPictureId, String projectName, long projectId, long locationId) {
        this.standingPositionUUID = standingPositionUUID;
        this.floorPlanPictureId = floorPlanPictureId;
        this.projectName = projectName;
        this.projectId = projectId;
        this.locationId = locationId;
    }

    public void setSettings(ArrayList<String> settings) {
        this.settings = settings;
    }

    public void refreshFloorId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * Replaces the uploaded rows in thetaImgs with imgs, keeps rows not yet uploaded, then
     * rewrites the database. Example: thetaImgs [A uploaded, B not] and imgs [C, D] give [B, C,
     * D]. currentPositionIndex must fall inside the resulting list.
     */
    public void refreshData(List<ImageRow> imgs, int currentPositionIndex) {
        // Runs on the io scheduler because of subscribeOn, and marks each incoming row uploaded so
        // the later save stores them with that flag.
        Observable.create(emitter -> {
            for (ImageRow row : imgs) {
                row.setUpload(true);
            }

            emitter.onNext(1);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(mRootView.life()).map(o -> {
            // Iterator.remove drops rows during the walk without a
            // ConcurrentModificationException.
            Iterator<ImageRow> rows = thetaImgs.iterator();
            while (rows.hasNext()) {
                if (rows.next().isUpload()) {
                    rows.remove();
                }
            }
            thetaImgs.addAll(imgs);
            mImgPlanAdapter.notifyDataSetChanged();
            mRootView.hideLoading();
            if (thetaImgs.size() > 0) {
                mRootView.setThetaFileName(thetaImgs.get(currentPositionIndex).getOriginalFileName());
            }
            // Passes a copy downstream so the io-thread save does not read thetaImgs while the
            // main thread may change it.
            return new ArrayList<>(thetaImgs);
        }).observeOn(Schedulers.io()).subscribe(o -> {
            List<ImageRow> saved = o;
            if (saved.size() > 0) {
                // Clears the stored uploaded rows for this position, then saves the whole
                // snapshot; nothing is written when the list ended up empty.
                mThetaDao.deleteAllUploadedThetaByUUID(standingPositionUUID);
                mThetaDao.saveThetas(saved);
            }
        }, throwable -> {
            KLog.e(throwable);
            throwable.printStackTrace();
        });
    }

    /**
     * Reloads every row for the position from the database into thetaImgs, updates the view, then
     * posts AutoUpPicEvent(10) on the default EventBus.
     */
    public void getDbData(int currentPositionIndex) {
        Observable.create(emitter -> {
            // The query runs on io through subscribeOn; the list is emitted once and handled on
            // the main thread.
            List<ImageRow> list = mThetaDao.findLocationAllByUUID(standingPositionUUID);
            emitter.onNext(list);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(mRootView.life()).subscribe(o -> {
            thetaImgs.clear();
            thetaImgs.addAll((List<ImageRow>) o);
            if (thetaImgs.size() > 0) {
                mRootView.setThetaFileName(thetaImgs.get(currentPositionIndex).getOriginalFileName());
            }
            mRootView.hideLoading();
            mImgPlanAdapter.notifyDataSetChanged();
            // Posted only after the list and adapter are up to date.
            EventBus.getDefault().post(new AutoUpPicEvent(10));
        }, throwable -> {
            KLog.e(throwable);
            throwable.printStackTrace();
        });
    }

    /**
     * Same reload as getDbData, but it posts no event.
     */
    public void getDbDataNoUpload(int currentPositionIndex) {
        Observable.create(emitter -> {
            List<ImageRow> list = mThetaDao.findLocationAllByUUID(standingPositionUUID);
            emitter.onNext(list);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(mRootView.life()).subscribe(o -> {
            thetaImgs.clear();
            thetaImgs.addAll((List<ImageRow>) o);
            if (thetaImgs.size() > 0) {
                mRootView.setThetaFileName(thetaImgs.get(currentPositionIndex).getOriginalFileName());
            }
            mRootView.hideLoading();
            mImgPlanAdapter.notifyDataSetChanged();
        }, throwable -> {
            KLog.e(throwable);
            throwable.printStackTrace();
        });
    }

    /**
     * The progress shown here is hidden again in foundServiceInfo or foundServiceInfoError.
     */
    public void getThetaIp() {
        mRootView.showProgress(mApplication.getString(R.string.get_theta_info));
        mNsdHelper.discoverServices();
    }

    public int getList() {
        return (thetaImgs == null ? 0 : thetaImgs.size());
    }

    public String getPositionFileName(int position) {
        return thetaImgs.get(position).getOriginalFileName();

    }

    /**
     * Appends one row and scrolls the view to its index, which is the last position.
     */
    public void addThumb(ImageRow imgCommon) {
        thetaImgs.add(imgCommon);
        mImgPlanAdapter.notifyDataSetChanged();
        mRootView.move(thetaImgs.size() - 1);
    }

    public void notifyDatas() {
        // Rebinds only the last item with a payload, so the adapter can do a partial bind instead
        // of a full one.
        mImgPlanAdapter.notifyItemChanged(thetaImgs.size() - 1, "payload");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImgPlanAdapter != null) {
            mImgPlanAdapter.stopGet();
        }
        if (loadImgTask != null) {
            loadImgTask.cancel(true);
        }
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i) != null && taskList.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                taskList.get(i).cancel(true);
            }
        }
        for (int i = 0; i < mAccessPointsTasks.size(); i++) {
            if (mAccessPointsTasks.get(i) != null && mAccessPointsTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                mAccessPointsTasks.get(i).cancel(true);
                // Cancelled access-point slots are set to null, which is why the loop checks each
                // entry for null.
                mAccessPointsTasks.set(i, null);
            }
        }
        if (mNsdHelper != null) {
            mNsdHelper.stopDiscovery();
        }
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

    public void stopDiscovery() {
        if (mNsdHelper != null) {
            mNsdHelper.stopDiscovery();
        }
    }

    @Override
    public void loadFinish(List<ImageRow> imageRows) {
        mRootView.hideLoading();
        mImgPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void imgItemClick(ImageRow imgCommon, View view, int position) {
        String pathName = GetFileImg.PROJECT_PATH + projectName + "/thetas/" + imgCommon.getOriginalFileName();
    }

    @Override
    public void imgItemLongClick(ImageRow imgCommon, int position) {

    }

    /**
     * 下面三个修改theta
     *
     * @param ssid
     * @param pss
     */
    public void addThetaClint(String ssid, String pss) {
        // The tag given here (set, get or delete) comes back as the tag in accessPointInfo and
        // selects the message shown.
        AccessPointsTask accessPointsTask = new AccessPointsTask(this, "set", "", "");
        accessPointsTask.setAccessInfo(ssid, pss);
        accessPointsTask.execute();
        // Kept so onDestroy can cancel it.
        mAccessPointsTasks.add(accessPointsTask);
    }

    public void getListThetaClint() {
        AccessPointsTask accessPointsTask = new AccessPointsTask(this, "get", "", "");
        accessPointsTask.execute();
        mAccessPointsTasks.add(accessPointsTask);
    }

    public void deleteClict(String ssid) {
        AccessPointsTask accessPointsTask = new AccessPointsTask(this, "delete", "", "");
        accessPointsTask.setDeleteSsid(ssid);
        accessPointsTask.execute("http://192.168.43.11/");
        mAccessPointsTasks.add(accessPointsTask);
    }

    public void getThetaFile() {
        Observable<Object> listObservable = Observable.create(emitter -> {
            // listFiles returns null when the folder is missing or unreadable; that case and an
            // empty folder both emit the no-image message.
            File[] files = new File(GetFileImg.FILE_PATH).listFiles();//获取theta文件夹下面所有的文件
            if (files != null && files.length > 0) {
                // Picks the newest file by lastModified; for example, times 100, 300, 200 select
                // the second file. On a tie the earlier file is kept, because the test is strictly
                // greater.
                File maxFile = files[0];
                for (int i = 1; i < files.length; i++) {
                    if (files[i].lastModified() > maxFile.lastModified()) {
                        maxFile = files[i];
                    }
                }
                // When a scanner entity exists for this position, its original file name decides
                // the image name.
                List<FaroEntity> faroEntities = mFaroDao.findFaroByUUID(standingPositionUUID);
                String fileName = "";
                if (faroEntities.size() > 0) {
                    fileName = faroEntities.get(0).getOriginalFileName();
                }
                String maxFileName = maxFile.getName();
                KLog.e(maxFileName + "  " + maxFile.getAbsolutePath());
                String themaName;
                // Example: a scanner file named P1.fls gives THETA_P1.JPG. Otherwise the camera
                // file's own name is used, taking the text after the last slash when longer than
                // 21 characters and stripping 100RICOH/ when not.
                if (!fileName.isEmpty()) {
                    themaName = "THETA_" + fileName.replace("fls", "JPG");
                } else {
                    if (maxFileName.length() > 21) {
                        themaName = maxFileName.substring(maxFileName.lastIndexOf("/") + 1, maxFileName.length());
                    } else {
                        themaName = maxFileName.replace("100RICOH/", "");
                    }
                }
                // The name is checked against all stored rows, not only this position's; a match
                // emits a string resource id instead of a row.
                List<ImageRow> themas = mThetaDao.getThetasByName(themaName);
                if (themas.size() > 0) {
                    emitter.onNext(R.string.file_repeat);
                } else {
                    // Built from an empty Parcel with every field then set explicitly; the upload
                    // flag is false, so the row counts as pending.
                    ImageRow imageRow = new ImageRow(Parcel.obtain());
                    imageRow.setStandingPositionUUID(standingPositionUUID);
                    imageRow.setProjectId(projectId);
                    imageRow.setProjectName(projectName);
                    imageRow.setCaptureDate(CustomUtils.getNowTime("yyyyMMddHHmmss"));
                    imageRow.setCreateTime(System.currentTimeMillis());
                    imageRow.setFloorPlanPictureId(floorPlanPictureId);
                    imageRow.setUpload(false);
                    imageRow.setUploaderName(mConstant.userName);
                    imageRow.setUploaderId(mConstant.userId);
                    imageRow.setFileName(themaName);
                    imageRow.setSaveFileName(themaName);
                    imageRow.setOriginalFileName(themaName);
                    // The file is copied into the project's thetas folder, which is created first,
                    // and the media store is told about it before the row is saved with that path.
                    String pathName = GetFileImg.PROJECT_PATH + projectName + "/thetas/" + themaName;
                    GetFileImg.creatFile(projectName, "thetas");
                    Util.copyFile(maxFile.getAbsolutePath(), pathName);
                    PicUtils.refreshSystemPhotos(mApplication,new File(pathName),themaName);
                    imageRow.setFilePath(pathName);
                    mThetaDao.saveTheta(imageRow);
                    emitter.onNext(imageRow);
                }
            } else {
                emitter.onNext(mApplication.getString(R.string.no_image));
            }
        });

        // The emitted type selects the handling: an ImageRow is appended, an Integer is a string
        // resource shown as a message, and a String is the no-image text passed to getThetaError.
        listObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(mRootView.life())
                .subscribe(o -> {
                    if (o instanceof ImageRow) {
                        ImageRow row = (ImageRow) o;
                        thetaImgs.add(row);
                        // The view gets the name only when this is the first row in the list.
                        if (thetaImgs.size() == 1) {
                            mRootView.getThetaName(row.getOriginalFileName());
                        }
                        mImgPlanAdapter.notifyDataSetChanged();
                    } else if (o instanceof Integer) {
                        mRootView.showMessage(mApplication.getString((Integer) o));
                    } else {
                        mRootView.getThetaError((String) o);
                    }
                }, throwable -> {
                    KLog.e(throwable);
                    throwable.printStackTrace();
                });
    }

    @Override
    public void getState(Object thetaEntity, int position) {
        // Expects text shaped as name#number; the part after # must parse as a float, or
        // parseFloat throws.
        String theta = (String) thetaEntity;
        if (theta == null) {
            return;
        }
        String ssid = theta.split("#")[0];
        Float buttery = Float.parseFloat(theta.split("#")[1]);
    }

    //delete  set get
    @Override
    public void accessPointInfo(String tag, Object obj) {
        // The tags are the ones given to AccessPointsTask. set and delete succeed only when obj
        // equals done, and get succeeds with a non-null AccessPoint. Any tag other than set or get
        // is handled as delete.
        if (tag.equals("set")) {
            if (!obj.equals("done")) {
                mRootView.showMessage(mApplication.getString(R.string.set_error));
            } else {
                mRootView.showMessage(mApplication.getString(R.string.set_ok));
            }
        } else if (tag.equals("get")) {
            if (obj == null) {
                mRootView.showMessage(mApplication.getString(R.string.get_error));
            } else {
                mRootView.showClints((AccessPoint) obj);
            }
        } else {
            if (!obj.equals("done")) {
                mRootView.showMessage(mApplication.getString(R.string.delete_error));
            } else {
                mRootView.showMessage(mApplication.getString(R.string.delete_ok));
            }
        }
    }

    @Override
    public void foundServiceInfo(NsdServiceInfo serviceInfo) {
        // Discovery stops at the first service found, so later services are ignored.
        mNsdHelper.stopDiscovery();
        this.mNsdServiceInfo = serviceInfo;
        // The password comes from the service name through CustomUtils.strNum, and the slash that
        // InetAddress.toString puts in is removed to leave the address text.
        String psw = CustomUtils.strNum(mNsdServiceInfo.getServiceName());
        String ip = mNsdServiceInfo.getHost().toString().replace("/", "");
        mRootView.hideProgress();
        mRootView.getThetaIp(ip, psw);
    }

    @Override
    public void foundServiceInfoError(NsdServiceInfo serviceInfo) {
        mRootView.hideProgress();
        mRootView.showMessage(mApplication.getString(R.string.get_theta_error));
    }
}
