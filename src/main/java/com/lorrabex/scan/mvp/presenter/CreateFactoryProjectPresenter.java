/*
 * Presenter that creates a factory project. It collects a location from a location callback or a
 * chosen POI, registers the project with the server, and stores the result locally. Calls share
 * state through fields. getLocation or setPoi fill the address, coordinates, POI name and area
 * code, and checkIMEI sets or clears mProjectImei. createFactoryProject reads all of these, so
 * those calls must come first for their values to be sent. A successful reply is saved to
 * FactoryProjectDb, with a key file written to external storage when an IMEI was accepted, and
 * then the view is closed.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.contract.CreateFactoryProjectContract;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.FactoryProjectInteractor;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.LocationHelper;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.RandomAccessFile;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

@ActivityScope
public class CreateFactoryProjectPresenter extends BasePresenter<CreateFactoryProjectContract.Model, CreateFactoryProjectContract.View> implements AMapLocationListener {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;
    /**
     * Holds the most recent create-project subscription. It is also passed to addDispose, and
     * onDestroy disposes it directly.
     */
    public Disposable mDisposable;

    /**
     * User data deserialized from the "FACTORY_USER" preference on first use and cached for later
     * create calls; its uid becomes the request's client uid.
     */
    private FactoryConstant mConstant;
    /**
     * Last location fix that reported error code 0.
     */
    private AMapLocation mLocation;
    private static final String[] IMEI_KEY = {"IMEI_KEY_PLACEHOLDER"};
    private LocationHelper mLocationHelper;
    /**
     * Filled by onLocationChanged or setPoi, whichever ran last. If neither has run, the strings
     * are null and the coordinates are 0.0, and they are sent that way.
     */
    private String mAddress,mPoiName,mAdCode;
    private double mLatitude,mLongitude;
    /**
     * Non-null only after a matching checkIMEI. When set, createFactoryProject writes a key file
     * for the new project.
     */
    private String mProjectImei;

    private FactoryProjectDb projectDb;

    @Inject
    public CreateFactoryProjectPresenter(CreateFactoryProjectContract.Model model, CreateFactoryProjectContract.View rootView
            , RxErrorHandler handler
            , Application application
            , ImageLoader imageLoader
            , AppManager appManager
            , ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        // The local project store is created here rather than injected, one per presenter.
        projectDb = new FactoryProjectDb();
    }

    /**
     * Disposes any pending create request and unregisters this listener before stopping location,
     * so no callback reaches a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        if (null!=mDisposable){
            mDisposable.dispose();
        }
        if (null!=mLocationHelper){
            mLocationHelper.unregisterListener(this).stopLocation();
            mLocationHelper = null;
        }
    }

    /**
     * Every exit path hides the loading indicator: the missing-user return, the server response
     * and the error callback. The request carries whatever location fields are set at call time.
     */
    public void createFactoryProject(String projectName,ProjectType projectType) {
        mRootView.showLoading();
        // The user constant is read from preferences once and cached. If it cannot be read,
        // creation stops with the failure message.
        if(mConstant==null){
            try {
                mConstant = (FactoryConstant)SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (mConstant == null) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.project_create_fail));
                return;
            }
        }
        FactoryProjectInteractor interactor = new FactoryProjectInteractor();
        interactor.clientUid = mConstant.uid;
        interactor.modelName = projectName;
        interactor.latitude = mLatitude;
        interactor.longitude = mLongitude;
        interactor.address = mAddress;
        interactor.adCode = mAdCode;
        interactor.poiName = mPoiName;
        interactor.desc = null;
        // Stored in mDisposable and also handed to addDispose below, so either teardown path
        // cancels it.
        mDisposable = mScanApi.createFactoryProject(interactor).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        FactoryProjectInteractor projectResponse = response.data;
                        FactoryProject project = new FactoryProject();
                        project.setProjectName(projectName);
                        // The type is stored as its enum ordinal, so reordering ProjectType
                        // constants would change the meaning of saved rows.
                        project.setProjectType(projectType.ordinal());
                        // The server-assigned uid serves as both the project's uid and its OSS
                        // save name.
                        project.setProjectOSSSaveName(projectResponse.uid.toString());
                        project.setUid(projectResponse.uid);
                        // Both OSS URLs are stored ending in a slash. For example, "x/y" becomes
                        // "x/y/" while "x/y/" is kept as is.
                        if (projectResponse.panoramaOriginOssUrl.substring(projectResponse.panoramaOriginOssUrl.length() - 1).equals("/")){
                            project.setPanoramaOriginOssUrl(projectResponse.panoramaOriginOssUrl);
                        }else{
                            project.setPanoramaOriginOssUrl(projectResponse.panoramaOriginOssUrl+"/");
                        }
                        if (projectResponse.panoramaOssUrl.substring(projectResponse.panoramaOssUrl.length() - 1).equals("/")){
                            project.setPanoramaOssUrl(projectResponse.panoramaOssUrl);
                        }else{
                            project.setPanoramaOssUrl(projectResponse.panoramaOssUrl+"/");
                        }
                        KLog.e("project oss url:"+project.getPanoramaOriginOssUrl());
                        project.setScanLocation(mAddress);
                        // A key file is produced only when checkIMEI accepted an IMEI before this
                        // call.
                        if (null!=mProjectImei){
                            String ProjectImei;
                            String fileName;
                            // Master projects write the IMEI as plain text to gnsskey.txt. Other
                            // types write its binary-string form to aerialGPS.bin.
                            if (project.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                                fileName = "gnsskey.txt";
                                ProjectImei = mProjectImei;
                            }else{
                                fileName = "aerialGPS.bin";
                                // non-master projects store the IMEI as concatenated binary strings of its characters
                                char[] tempChars = mProjectImei.toCharArray();
                                StringBuilder formatString = new StringBuilder();
                                for (char c : tempChars) {
                                    // Integer.toBinaryString drops leading zeros, so the character
                                    // '8' (code 56) gives "111000" and '1' (code 49) gives
                                    // "110001". Widths can vary by character, and no separator is
                                    // added.
                                    String dataString = Integer.toBinaryString(c);
                                    formatString.append(dataString);
                                }
                                ProjectImei = formatString.toString();
                            }
                            // Each project gets its own folder under external storage, named by
                            // the server uid and created if missing.
                            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/Projects/"+projectResponse.uid+"/";
                            File dirFile = new File(dirPath);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            String filePath = dirPath + fileName;
                            File keyFile = new File(filePath);
                            try {
                                // Deleting and recreating the file ensures it holds only this
                                // IMEI. Mode "rwd" writes the content through to storage
                                // synchronously.
                                if (keyFile.exists()) {
                                    keyFile.delete();
                                }
                                keyFile.createNewFile();
                                RandomAccessFile rf = new RandomAccessFile(keyFile, "rwd");
                                try {
                                    rf.seek(0);
                                    // writeBytes keeps the low byte of each char, which is enough
                                    // because the text is digits or '0'/'1'.
                                    rf.writeBytes(ProjectImei);
                                } finally {
                                    rf.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Without its key file the project is neither saved nor queued.
                                mRootView.showMessage(mApplication.getString(R.string.project_create_fail));
                                return;
                            }
                            // A project with a key is saved with the key marked not yet uploaded,
                            // and a FactoryAutoUploadEvent is posted. A project without a key is
                            // saved with no path and marked uploaded, so nothing is left pending
                            // for it.
                            project.setGnsskeyPath(filePath);
                            project.setIsGnsskeyUploadedToOss(false);
                            projectDb.saveProject(project);
                            EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                        }else{
                            project.setGnsskeyPath(null);
                            project.setIsGnsskeyUploadedToOss(true);
                            projectDb.saveProject(project);
                        }
                        // The view is told about the new uid before it is asked to close itself.
                        mRootView.showMessage(mApplication.getString(R.string.project_create_success));
                        mRootView.notifyProjectAdded(projectResponse.uid);
                        mRootView.killMyself();
                    } else {
                        // The server's message is preferred; the generic failure text is shown
                        // only when that message is null.
                        if (null!=response.getMsg()) {
                            mRootView.showMessage(response.getMsg());
                        }else{
                            mRootView.showMessage(mApplication.getString(R.string.project_create_fail));
                        }
                    }
                }, throwable -> {
                    // A transport error leaves nothing saved locally; it is logged and reported
                    // through throwableStr.
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    throwableStr(mApplication, throwable);
                });
        addDispose(mDisposable);
    }

    /**
     * Accepts imei only if the device reports an IMEI and it equals the argument exactly. Every
     * other case clears mProjectImei, so a failed check after a successful one stops the next
     * create from writing a key file.
     */
    public boolean checkIMEI(String imei) {
        if(DeviceUtils.getInstance().hasImeiDevice()){
            if(DeviceUtils.getInstance().getImei().equals(imei)) {
                this.mProjectImei = imei;
                return true;
            }else {
                this.mProjectImei = null;
                return false;
            }
        }else {
            this.mProjectImei = null;
            return false;
        }
    }

    /**
     * The view must be an Activity, or the cast throws. The helper is kept so onDestroy can stop
     * it.
     */
    public void getLocation() {
        mLocationHelper = new LocationHelper((Activity) mRootView).
                registerListener(this).startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocation = aMapLocation;
                mAddress = mLocation.getAddress();
                mAdCode = mLocation.getAdCode();
                mPoiName = mLocation.getPoiName();
                mLatitude = mLocation.getLatitude();
                mLongitude = mLocation.getLongitude();
                mRootView.setLocationDesc(mLocation.getAddress());
                mLocationHelper.stopLocation();
            } else {
                //设置默认的地址
                mRootView.setLocationDesc(mApplication.getString(R.string.get_location_err));
                KLog.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Overrides the location fields. The name and address come from the caller, while the area
     * code and coordinates come from poiItem. If no good fix has arrived yet, location is still
     * running, and a later fix will overwrite these values.
     */
    public void setPoi(PoiItem poiItem, String poiName, String address){
        mPoiName = poiName;
        mAddress = address;
        mRootView.setLocationDesc(mAddress);
        mAdCode = poiItem.getAdCode();
        mLatitude = poiItem.getLatLonPoint().getLatitude();
        mLongitude = poiItem.getLatLonPoint().getLongitude();
    }
}
