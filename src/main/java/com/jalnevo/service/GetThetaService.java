/*
 * Downloads a panorama from a camera over HTTP when a type-11 GetThetaEvent arrives, writes it
 * under the project's thetas folder, stamps EXIF tags and saves the filled-in ImageRow through
 * ThetaDao. onReceive copies the event into instance fields and builds the HTTP client. getTheta
 * names the file, announces it and fetches the JPEG. getThetaRaw optionally fetches a DNG beside
 * it. loadFinish and saveImgDatas then save the row on an IO thread, post the result on the main
 * thread and stop the service. Because every step reads the same instance fields, the static
 * isGetting flag allows only one fetch at a time.
 */
package com.jalnevo.service;

import android.media.ExifInterface;

import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.di.component.DaggerServiceComponent;
import com.lorrabex.scan.event.GetThetaEvent;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.base.App;
import com.jess.arms.base.BaseService;
import com.jess.arms.utils.CustomUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.model.Photo;
import com.jalnevo.retrofit.ThetaNet;
import com.jalnevo.task.LoadPhotoTask;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Acts as a LoadPhotoTask.LoadPhotoListener, so loadFinish and uploadProgress are its callbacks;
 * getTheta and getThetaRaw also call loadFinish directly.
 */
public class GetThetaService extends BaseService implements LoadPhotoTask.LoadPhotoListener {

    private LoadPhotoTask mLoadPhotoTask;
    private OkHttpClient mOkHttpClient;
    /**
     * Null for a scan project; it decides both the file name scheme and the folder name.
     */
    private FactoryProject factoryProject;

    public String thetaVersion;
    private ImageRow imageRow;
    /**
     * Absolute JPEG path, set in getTheta and reused by getThetaRaw to derive the DNG path.
     */
    private String filePath;
    /**
     * Stays null when the camera gave no DNG id or the DNG write failed, and is saved into the row
     * as is.
     */
    private String dngFilePath;
    public String fileId;
    public String dngFileId;
    public long projectId;
    public String projectName;
    private String idStr;
    public String standUuid;
    public long floorPlanPictureId;
    private FaroDao mFaroDao;
    private ThetaDao mThetaDao;
    private String thetaIp;
    private String height;
    private String thetaUserName;
    private String thetaPassword;
    public long locationId;
    /**
     * Read by saveImgDatas only when it holds exactly four entries: ISO, shutter, exposure and
     * mode.
     */
    private List<String> settings;
    private FactoryConstant mConstant;
    /**
     * Highest progress reported so far, so uploadProgress posts only increases.
     */
    private long progress_;
    private String thetaHeader;
    private String projectDir;

    @Override
    public void init() {
        // Field injection requires the application to be the framework's App.
        DaggerServiceComponent
                .builder()
                .appComponent(((App) getApplication()).getAppComponent())
                .build()
                .inject(this);
        mFaroDao = new FaroDao();
        mThetaDao = new ThetaDao();
        try {
            // If the stored user cannot be read, mConstant stays unset, and saveImgDatas later
            // leaves the uploader name and id unset.
            mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(getApplication(), "FACTORY_USER"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Resets the shared flag when the service starts, so a value left set by an earlier
        // instance cannot block new fetches.
        isGetting = false;
    }

    /**
     * Static so getIsGetting() can be read without the service instance. Every path that ends a
     * fetch must clear it: both download failures, a failed JPEG write, the end or failure of
     * saveImgDatas, and onDestroy.
     */
    private static volatile boolean isGetting;

    /**
     * Runs on the main thread, so the isGetting check and set here do not race with other events.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(GetThetaEvent event) {
        // Only type 11 starts a fetch; other event types are ignored.
        if (event.type == 11) {
            // An event that arrives during a fetch is dropped, not queued.
            if (isGetting) return;
            imageRow = event.mImageRow;
            fileId = event.mImageRow.getFileId();
            dngFileId = event.mImageRow.getDngFileId();
            standUuid = event.standUuid;
            floorPlanPictureId = event.floorPlanPictureId;
            locationId = event.locationId;
            projectName = event.projectName;
            projectId = event.projectId;
            // Looks the project up by its id; a null result selects the scan-project naming in
            // getTheta.
            factoryProject = new FactoryProjectDb().findProjectById(projectId);
            height = event.height;
            thetaVersion = event.thetaVersion;
            settings = event.settings;
            thetaHeader = event.thetaHeader;
            thetaIp = event.thetaIp;
            thetaUserName = event.thetaUserName;
            thetaPassword = event.thetaPassword;

            // Set before any network call, so repeated events during the download are dropped.
            isGetting = true;
            ThetaNet mThetaNet = ThetaNet.getInstance();
            // The camera address and credentials must be set before provideClient, because both
            // downloads use the returned client.
            mThetaNet.setThetaData(thetaIp, thetaUserName, thetaPassword);
            mOkHttpClient = mThetaNet.provideClient();

            getTheta();
        }
    }

    //获取图片
    private void getTheta() {
        // A factory project's image counter is taken and saved before anything is downloaded, so a
        // failed download still uses up that number. With a counter of 6, idStr is "7.JPG" and
        // filePath ends in "<uid>/thetas/7.JPG". A scan project (no FactoryProject) keeps the
        // camera's name, numbered by the point's photos, under "<projectName>/thetas/".
        idStr = factoryProject != null ? getProjectSingleOriginalName(factoryProject.getUid()) : getSingleOriginalName(imageRow.getFileName());
        KLog.e("idStr:" + idStr);
        // The folder is the factory project's uid as text, or the project name for a scan project.
        projectDir = factoryProject != null ? factoryProject.getUid() + "" : projectName;
        filePath = GetFileImg.PROJECT_PATH + projectDir + "/thetas/" + idStr;

        imageRow.setOriginalFileName(idStr);
        imageRow.setLocationId(locationId);
        // Type 4 is posted before the download starts, so listeners already see the row under its
        // final file name.
        EventBus.getDefault().post(new LoadThetaEvent(standUuid, 4, imageRow));

        // The camera's file id is used directly as the request URL.
        OkGo.<byte[]>get(fileId)
                .client(mOkHttpClient)
                .execute(new AbsCallback<byte[]>() {

                    @Override
                    public void onSuccess(Response<byte[]> response) {
                        if (response.body() != null) {
                            KLog.e(filePath);
                            // Makes sure the project's thetas folder exists before the file is
                            // opened.
                            GetFileImg.creatFile(projectDir, "thetas");
                            OutputStream bos = null;
                            try {
                                File imgFile = new File(filePath);
                                // A write error is logged and ends this fetch without saving
                                // the row.
                                OutputStream fos = new FileOutputStream(imgFile);
                                bos = new BufferedOutputStream(fos);
                                bos.write(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                                isGetting = false;
                                return;
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // With no DNG the row is saved at once; otherwise the DNG is fetched
                            // only after the JPEG is on disk.
                            if (dngFileId == null) {
                                Photo mPhoto = new Photo(null, null, null, null, filePath);
                                loadFinish(mPhoto);
                            } else getThetaRaw();
                        } else {
                            KLog.e("failed to download image");
                            isGetting = false;
                        }
                    }

                    @Override
                    public byte[] convertResponse(okhttp3.Response response) throws Throwable {
                        // Reads the whole body into memory and closes the response before the
                        // callback gets the bytes.
                        KLog.e("convertResponse1:" + response.body().contentLength());
                        byte[] bytes = response.body().bytes().clone();
                        response.close();
                        KLog.e("convertResponse2:" + bytes.length);
                        return bytes;
                    }


                    @Override
                    public void onError(Response<byte[]> response) {
                        // A network failure clears the flag, so the next type-11 event can start a
                        // new fetch; no event is posted.
                        super.onError(response);
                        KLog.e(response.getException());
                        isGetting = false;
                    }
                });
    }

    private void getThetaRaw() {
        KLog.e("filePath:" + filePath);
        // Swaps the extension after the last dot, for example ".../thetas/7.JPG" becomes
        // ".../thetas/7.DNG".
        dngFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".DNG";

        OkGo.<byte[]>get(dngFileId)
                .client(mOkHttpClient)
                .execute(new AbsCallback<byte[]>() {

                    @Override
                    public void onSuccess(Response<byte[]> response) {
                        if (response.body() != null) {
                            KLog.e(dngFilePath);
                            GetFileImg.creatFile(projectDir, "thetas");
                            OutputStream bos = null;
                            try {
                                File imgFile = new File(dngFilePath);
                                OutputStream fos = new FileOutputStream(imgFile);
                                bos = new BufferedOutputStream(fos);
                                bos.write(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed DNG write does not end the fetch; the JPEG is still
                                // saved, with no DNG path.
                                dngFilePath = null;
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Whether the DNG write worked or not, saving continues from the JPEG
                            // path.
                            Photo mPhoto = new Photo(null, null, null, null, filePath);
                            loadFinish(mPhoto);
                        } else {
                            KLog.e("failed to download image");
                            isGetting = false;
                        }
                    }

                    @Override
                    public byte[] convertResponse(okhttp3.Response response) throws Throwable {
                        KLog.e("convertResponse1:" + response.body().contentLength());
                        byte[] bytes = response.body().bytes().clone();
                        response.close();
                        KLog.e("convertResponse2:" + bytes.length);
                        return bytes;
                    }

                    @Override
                    public void onError(Response<byte[]> response) {
                        super.onError(response);
                        KLog.e(response.getException());
                        isGetting = false;
                    }
                });
    }

    /**
     * The argument is a project uid. The counter is read, incremented and written back through
     * separate FactoryProjectDb instances before the name is returned.
     */
    private String getProjectSingleOriginalName(long projectId) {
        FactoryProject factoryProject = new FactoryProjectDb().findProjectByUid(projectId);
        long count = factoryProject.getImageCounter() + 1;
        String name = count + ".JPG";
        factoryProject.setImageCounter(count);
        new FactoryProjectDb().saveProject(factoryProject);
        return name;
    }

    /**
     * The name must contain a dot, or substring throws. With two rows already stored for the
     * stand, "R0010015.JPG" becomes "R0010015(3).JPG"; with none, the camera's name is kept.
     */
    private String getSingleOriginalName(String fileName) {
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));

        List<ImageRow> mImageRowList = mThetaDao.findDataByStandUUID(standUuid);
        if (mImageRowList.size() > 0) {
            return baseName + "(" + (mImageRowList.size() + 1) + ").JPG";
        } else return fileName;
    }

    /**
     * Takes the path from the Photo rather than the field, then saves the row.
     */
    @Override
    public void loadFinish(Photo photo) {
        filePath = photo.getPhotoPath();
        saveImgDatas();
    }

    private void saveImgDatas() {
        // The subscription is handed to BaseService through addDispose. The body runs on an IO
        // thread, and any exception, such as an EXIF write error, goes to the error handler below.
        addDispose(Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            //exif修改
            ExifInterface exifInterface = new ExifInterface(filePath);
            exifInterface.setAttribute(ExifInterface.TAG_ARTIST, "Sampleco");
            exifInterface.setAttribute(ExifInterface.TAG_COPYRIGHT, "SamplecoVR");
            // Rewrites the downloaded JPEG in place with the two tags set above.
            exifInterface.saveAttributes();
            imageRow.setProjectId(projectId);
            imageRow.setHeight(height);
            imageRow.setStandingPositionUUID(standUuid);
            imageRow.setStandingPositionId((int) locationId);
            imageRow.setLocationId(locationId);
            imageRow.setFloorPlanPictureId(floorPlanPictureId);
            imageRow.setUpload(false);
            if (mConstant != null) {
                imageRow.setUploaderName(mConstant.username);
                imageRow.setUploaderId(mConstant.uid);
            }
            imageRow.setProjectName(projectName);
            imageRow.setProjectUid(factoryProject != null ? factoryProject.getUid() : null);
            String captureTime = CustomUtils.getNowTime("yyyyMMddHHmmss");
            imageRow.setCaptureDate(captureTime);
            imageRow.setCreateTime(System.currentTimeMillis());
            // A mode value of "hdr" marks the row as HDR. A missing or wrong-sized list stores
            // ISO, shutter and exposure as "0" and marks HDR as true.
            if (settings != null && settings.size() == 4) {
                imageRow.setIso(settings.get(0));
                imageRow.setShutter(settings.get(1));
                imageRow.setExposure(settings.get(2));
                if (settings.get(3) != null && settings.get(3).equals("hdr"))
                    imageRow.setHdr(true);
                else imageRow.setHdr(false);
            } else {
                imageRow.setIso("0");
                imageRow.setShutter("0");
                imageRow.setExposure("0");
                imageRow.setHdr(true);
            }

            // All three name fields get idStr, so the row matches the file written to disk.
            imageRow.setFilePath(filePath);
            imageRow.setDngFilePath(dngFilePath);
            imageRow.setFileName(idStr);
            imageRow.setOriginalFileName(idStr);
            imageRow.setSaveFileName(idStr);
            imageRow.setIsLoadingTheta(false);

            //简化版以文件名作为场景名称
            if (factoryProject != null && factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_SIMPLIFIED.ordinal()) {
                imageRow.setSceneName(
                        imageRow.getOriginalFileName()
                                .substring(0,
                                        imageRow.getOriginalFileName()
                                                .lastIndexOf(".")));
            }

            // The row is stored only after every field above is set; then one value is emitted to
            // the main-thread handler.
            mThetaDao.saveTheta(imageRow);
            emitter.onNext(1);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer integer) -> {
                    // The flag is cleared before type 3 is posted, so a listener can start the
                    // next fetch; then the service stops itself.
                    isGetting = false;
                    EventBus.getDefault().post(new LoadThetaEvent(standUuid, 3, imageRow));
                    if (!isGetting) stopSelf();
                }, throwable -> {
                    // On failure the flag is cleared but no completion event is posted and the
                    // service keeps running.
                    KLog.e(throwable);
                    isGetting = false;
                }));
    }

    @Override
    public void uploadProgress(int progress) {
        // Lower or repeated values are ignored; each new maximum is stored on the row and posted
        // as type 2.
        if (progress > progress_) {
            progress_ = progress;
            imageRow.setGetProgress(progress);
            EventBus.getDefault().post(new LoadThetaEvent(standUuid, 2, imageRow));
        }
    }

    /**
     * Lets callers check for a running fetch without a service instance.
     */
    public static boolean getIsGetting() {
        return isGetting;
    }

    @Override
    public void onDestroy() {
        // Clears the flag so a later instance can accept type-11 events even if a download was
        // still in flight.
        isGetting = false;
        super.onDestroy();
    }
}
