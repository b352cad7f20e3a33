/*
 * Loads, draws and saves the scan-position point-cloud images laid over a floor plan, acting as
 * presenter between the plan view, a popup list adapter, the local database DAOs, the REST API and
 * OSS storage. getFaroDataList runs the load in three emitted phases: images already on disk are
 * shown first, then server records replace them and trim the work lists, and finally local PLY
 * files are read and missing ones downloaded. startRead renders each PLY into a PNG-backed item.
 * frameBitList is the list shared with the popup adapter and is changed by every phase, and the
 * counters allPlyDownNum, addPicNum and errorNum decide when loading ends. setInitData, setView
 * and initPop must run before getFaroDataList, and toPostData uploads each shown image to OSS
 * before posting its placement to the server.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.custom.FaroStandPictureView;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroPlyDao;
import com.lorrabex.scan.greendao.FaroPlyPicDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FaroPlyEntity;
import com.lorrabex.scan.greendao.entity.FaroPlyPicEntity;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.PictureMatrix;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.mvp.contract.PlanFaroStandContract;
import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.lorrabex.scan.mvp.ui.adapter.PlyPlanPopAdapter;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.lorrabex.scan.utils.PicUtils;
import com.lorrabex.scan.utils.PlyLib;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.ImageDispose;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.socks.library.KLog;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the popup adapter's click listener, so checkBoxClick and backClick decide which
 * images the plan view shows.
 */
@ActivityScope
public class PlanFaroStandPresenter extends BasePresenter<PlanFaroStandContract.Model, PlanFaroStandContract.View> implements PlyPlanPopAdapter.PlyPopClickListener {
    private RxErrorHandler mErrorHandler;
    private ScanApi mScanApi;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private String projectName;
    private long projectId;
    private Constant mConstant;
    private FaroDao mFaroDao;
    private float pxM = 1;//比例
    private int paintSize = 2;//画笔大小
    /**
     * Together with pxM and mI, drawP maps a point coordinate c to c * pxI / mI / pxM pixels, so
     * with the defaults 100, 1 and 1 one unit becomes 100 px; drawpoint sizes the bitmap with the
     * literal 100 and pxM.
     */
    private float pxI = 100;
    private float mI = 1f;//比例
    private FaroPlyPicDao mFaroPlyPicDao;//更新存储数据
    /**
     * Local PNG records whose files still exist and whose scan is still listed for the floor;
     * filled on an io thread by getFaroDataList and drawn in the first phase.
     */
    private List<FaroPlyPicEntity> dbFaroPics = new ArrayList<>();
    /**
     * Local PLY records that have an existing file and no PNG yet; trimmed after the server
     * answers, then read by getPngByDbPly.
     */
    private List<FaroPlyEntity> dbFaroPlys = new ArrayList<>();
    private FaroStandPictureView mCompositePictureView;
    private FaroPlyDao mFaroPlyDao;
    /**
     * Kept so onDestroy can pause and remove every download that was started.
     */
    private List<DownloadTask> mDownloadTasks = new ArrayList<>();
    private List<OSSAsyncTask> ossAsyncTasks = new ArrayList<>();
    private DbService dbService;
    private long floorPlanPictureId;
    private List<FaroPlyPicEntity> netPlyPics = new ArrayList<>();//启动时网络获取的data
    /**
     * Scans that have neither a PNG nor a local PLY; after server trimming these are downloaded by
     * startDownPly.
     */
    private List<FaroEntity> needDownFaroDatas = new ArrayList<>();
    private String intype;
    /**
     * Backing list of the popup adapter, holding isDowning placeholders for PLYs in progress plus
     * finished images. initDbPly replaces it with a new instance, so the adapter has to be handed
     * that instance again.
     */
    private Vector<PlyMatrixBitmap> frameBitList = new Vector<>();
    private List<PlyMatrixBitmap> shownMatrixBitmaps = new ArrayList<>();//上次加入列表的png数据
    private PlyPlanPopAdapter mPopAdapter;
    /**
     * Set once in the collect phase to the size of dbFaroPlys plus the size of needDownFaroDatas;
     * loading is done when addPicNum + errorNum reaches it.
     */
    private int allPlyDownNum;//所有需要解析的ply
    private String filePath;//ply文件存放位置
    private String url;//ply文件网络路径
    private int errorNum;//下载失败数量
    private int addPicNum;//已读取的数量
    private List<FaroEntity> downPlyList;//需要下载的数据
    private boolean netGet;//网络是否获取到数据
    /**
     * Upload total and completed count for toPostData; each uploadInfo answer, success or error,
     * raises uploadNum, and reaching allUpNum ends the upload.
     */
    private int allUpNum, uploadNum;

    /**
     * Creates the DAOs and reads the logged-in user from the serialized preference entry "USER";
     * if that fails mConstant stays null, and uploadInfo reads the user id and name from it.
     */
    @Inject
    public PlanFaroStandPresenter(PlanFaroStandContract.Model model, PlanFaroStandContract.View rootView
            , RxErrorHandler handler, Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        mFaroDao = new FaroDao();
        mFaroPlyPicDao = new FaroPlyPicDao();
        mFaroPlyDao = new FaroPlyDao();
        dbService = DbService.getInstance();
        try {
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "USER"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before getFaroDataList. intype "merge" makes floorPlanPictureId a composite
     * picture whose component floors are all loaded, while any other value treats it as one floor;
     * the id is also sent with every upload.
     */
    public void setInitData(String projectName, long projectId, long floorPlanPictureId, String intype) {
        this.projectName = projectName;
        this.projectId = projectId;
        this.floorPlanPictureId = floorPlanPictureId;
        this.intype = intype;
    }

    /**
     * Receives the built images and supplies the list that toPostData saves; must be set before
     * loading starts.
     */
    public void setView(FaroStandPictureView mCompositePictureView) {
        this.mCompositePictureView = mCompositePictureView;
    }


    /**
     * Starts the whole load. The body runs on an io thread, fills dbFaroPics, dbFaroPlys and
     * needDownFaroDatas, emits bothFinish, then starts the server requests that later emit
     * netFinish and collectFinish. The subscriber handles each code on the main thread. The
     * emitter is never completed, so the stream ends only through the view lifecycle binding.
     */
    public void getFaroDataList() {
        Observable.create(emitter -> {
            List<FloorPlanPicture> floorPlanPictureList = new ArrayList<>();
            // In merge mode each PictureMatrix row of the composite names one component floor
            // picture.
            if (intype.equals("merge")) {
                List<PictureMatrix> pictureMatrixList = dbService.getPictureMatrixListByCompositePictureId(floorPlanPictureId);
                for (PictureMatrix pictureMatrix : pictureMatrixList) {
                    FloorPlanPicture floorPlanPicture = dbService.getFloorPlanPictureListByFloorId(pictureMatrix.floorPlanPictureId);
                    floorPlanPictureList.add(floorPlanPicture);
                }
            } else {
                //如果是楼层图，取出对象
                FloorPlanPicture floorPlanPicture = dbService.getFloorPlanPictureListByFloorId(floorPlanPictureId);
                floorPlanPictureList.add(floorPlanPicture);
            }
            //提取需要解析的png 和 ply
            for (FloorPlanPicture floorPlanPicture : floorPlanPictureList) {

                // needData starts as every scan recorded for the floor and shrinks to the scans
                // that still need a download.
                List<FaroEntity> needData = mFaroDao.findFaroByFloorId(floorPlanPicture.floorPlanPictureId);
                List<FaroPlyPicEntity> floorPlyPicdatas = mFaroPlyPicDao.findDataByFloorPicId(floorPlanPicture.floorPlanPictureId);
                // Drops PNG records whose file is gone; the index steps back after a removal so
                // the element that moves into slot i is not skipped.
                for (int i = 0; i < floorPlyPicdatas.size(); i++) {
                    File file = new File(floorPlyPicdatas.get(i).getFilePath());
                    if (!file.exists()) {
                        floorPlyPicdatas.remove(floorPlyPicdatas.get(i));
                        i--;
                    }
                }
                // These placeholders carry only the floor id and the scan file name. retainAll
                // keeps the PNG records that are equal to one of them under
                // FaroPlyPicEntity.equals, so PNGs of scans no longer on this floor are not shown.
                List<FaroPlyPicEntity> all = new ArrayList<>();
                for (FaroEntity faroEntity1 : needData) {
                    FaroPlyPicEntity faroPlyPicEntity = new FaroPlyPicEntity();
                    faroPlyPicEntity.setFloorPlanPicId(faroEntity1.getFloorPlanPictureId());
                    faroPlyPicEntity.setFaroName(faroEntity1.getOriginalFileName());
                    all.add(faroPlyPicEntity);
                }
                floorPlyPicdatas.retainAll(all);
                // dbFaroPics, dbFaroPlys and needDownFaroDatas collect across all floors, so in
                // merge mode they hold every component floor's data.
                dbFaroPics.addAll(floorPlyPicdatas);
                KLog.e("已有png：" + floorPlyPicdatas.size());
                //去除已有的png对应的ply
                for (int i = 0; i < needData.size(); i++) {
                    for (int j = 0; j < floorPlyPicdatas.size(); j++) {
                        if (floorPlyPicdatas.get(j).getFaroName().equals(needData.get(i).getOriginalFileName())) {
                            needData.remove(needData.get(i));
                            i--;
                            break;
                        }
                    }
                }
                //去除其他对应app的ply还没有压缩成png的
                List<FaroPlyEntity> faroPlyEntityList = new ArrayList<>();
                // Only the first PLY record per standing-position UUID is checked; if its file
                // exists the scan is read locally instead of downloaded.
                for (int i = 0; i < needData.size(); i++) {
                    List<FaroPlyEntity> temp = mFaroPlyDao.findDatasByStandUuid(needData.get(i).getStandingPositionUUID());
                    if (temp.size() > 0) {
                        FaroPlyEntity plyEntity = temp.get(0);
                        File localPly = new File(plyEntity.getPlyPath());
                        if (localPly.exists()) {
                            //如果本地存在ply，从需下载列表中移除
                            faroPlyEntityList.add(temp.get(0));
                            needData.remove(needData.get(i));
                            i--;
                        }
                    }
                }
                KLog.e("暂时 本地加载ply文件：" + faroPlyEntityList.size());
                dbFaroPlys.addAll(faroPlyEntityList);
                KLog.e("暂时 需要下载ply：" + needData.size());
                needDownFaroDatas.addAll(needData);
            }
            // bothFinish lets the main thread show the local PNGs at once, before the server
            // request below is answered.
            emitter.onNext(bothFinish);
            //请求网络数据记下png
            getNetPlyPicInfo(floorPlanPictureList, emitter);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(mRootView.life())
                .subscribe((Object message) -> {
                    KLog.e("doNext o:" + message);
                    // The cast holds because only the three int phase codes are emitted on this
                    // stream.
                    int mes = (int) message;
                    if (mes == bothFinish) {
                        // Stored records keep their centers inside the picMoveInfo JSON, the same
                        // shape uploadInfo writes. Only the centers are parsed here; moveX and
                        // moveY come from the entity's own fields.
                        for (int i = 0; i < dbFaroPics.size(); i++) {
                            JSONObject dataInfo = new JSONObject(dbFaroPics.get(i).getPicMoveInfo());
                            JSONObject jsonObject = (JSONObject) dataInfo.get("picMoveInfo");

                            double fromX = jsonObject.getDouble("intoCenterX");
                            double fromY = jsonObject.getDouble("intoCenterY");
                            double toX = jsonObject.getDouble("endCenterX");
                            double toY = jsonObject.getDouble("endCenterY");
                            dbFaroPics.get(i).setIntoCenterXy(new PointF((float) fromX, (float) fromY));
                            dbFaroPics.get(i).setEndCenterXy(new PointF((float) toX, (float) toY));
                        }
                        getFaroMatrixList(dbFaroPics);
                    } else if (mes == netFinish) {
                        // netGet records whether the server returned any image; only then does
                        // getFaroMatrixList hide the loading indicator.
                        if (netPlyPics.size() == 0) {
                            netGet = false;
                        } else {
                            netGet = true;
                        }
                        // The server list replaces the local batch in frameBitList, because
                        // getFaroMatrixList removes shownMatrixBitmaps before it adds the new
                        // items.
                        getFaroMatrixList(netPlyPics);
                    } else if (mes == collectFinish) {
                        // Fixed here, after the server answer trimmed both lists. For example 2
                        // local PLYs and 3 downloads give 5, and loading ends when addPicNum plus
                        // errorNum reaches 5.
                        allPlyDownNum = dbFaroPlys.size() + needDownFaroDatas.size();
                        KLog.e("网络png加载完成 list:" + frameBitList.size());
                        //加入fixView 的 view 用于展示正在读取中
                        initDbPly(dbFaroPlys);
                        getPngByDbPly();
                        startDownPly(needDownFaroDatas);
                    }
                }, error -> {
                    error.printStackTrace();
                    KLog.e(error);
                });
    }

    /**
     * Phase codes sent through the getFaroDataList emitter; the values only need to differ from
     * each other.
     */
    private int bothFinish = 1;
    private int netFinish = 2;
    private int collectFinish = 3;

    //    从网络加载信息
    private void getNetPlyPicInfo(List<FloorPlanPicture> floorPlanPictureList, ObservableEmitter emitter) {
        final int[] result = {0};
        String path = GetFileImg.PROJECT_PATH + projectName + "/plyPic/";
        GetFileImg.creatFile(projectName, "plyPic");
        for (FloorPlanPicture floorPlanPicture : floorPlanPictureList) {
            PublishSubject<Object> pSubject = PublishSubject.create();
            pSubject.observeOn(Schedulers.io()).compose(mRootView.life())
                    .subscribe((obj) ->
                            mScanApi.getFaroPlyPicInfo(projectId, floorPlanPicture.getFloorPlanPictureId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.single())
                                    .compose(mRootView.life())
                                    .subscribe((NetResponse<List<FaroPlyPicEntity>> response) -> {
                                        result[0]++;
                                        if (response.code == 0) {
                                            List<FaroPlyPicEntity> faroPlyPicEntities = response.data;
                                            //保存到list 更新db数据
                                            for (FaroPlyPicEntity one : faroPlyPicEntities) {
                                                // A local PNG for the same UUID is reused when its
                                                // file exists; otherwise the image is fetched from
                                                // OSS into the plyPic folder. Both failure callbacks
                                                // still set the expected local path, so a failed
                                                // fetch leaves the record pointing at that path.
                                                List<FaroPlyPicEntity> fixList = mFaroPlyPicDao.findDataByStandUuid(one.getStandUuid());
                                                if (fixList.size() > 0 && new File(fixList.get(0).getFilePath()).exists()) {
                                                    one.setFilePath(fixList.get(0).getFilePath());
                                                } else {
                                                    OssService.getInstance().syncGetImage(one.getOssPath(), path + one.getOriginalFileName(), new OSSDownloadCallback() {
                                                        @Override
                                                        public void onSuccess(String localPath) {
                                                            one.setFilePath(localPath);
                                                        }

                                                        @Override
                                                        public void onFailure(String message) {
                                                            one.setFilePath(path + one.getOriginalFileName());
                                                        }

                                                        @Override
                                                        public void onFileNotFound() {
                                                            one.setFilePath(path + one.getOriginalFileName());
                                                        }
                                                    });
                                                }
                                                //获取其他存储在json中的数据
                                                getDataJsonInfo(one);
                                            }
                                            // The floor's local PNG records are replaced by the
                                            // server's list, making the local table a copy of the
                                            // server data for this floor.
                                            mFaroPlyPicDao.deleteDataByFloorPicId(floorPlanPicture.getFloorPlanPictureId());
                                            mFaroPlyPicDao.saveDatas(faroPlyPicEntities);
                                            netPlyPics.addAll(faroPlyPicEntities);
                                        }
                                        // Only the last answer to arrive runs the pruning below.
                                        if (result[0] == floorPlanPictureList.size()) {
                                            KLog.e("网络数据加载完成 " + result[0]);
                                            emitter.onNext(netFinish);
                                            //网络数据获取加载完成，开始统计需要下载的ply和需要读取的png,先删除存在png的本地ply
                                            for (int i = 0; i < dbFaroPlys.size(); i++) {
                                                for (int j = 0; j < netPlyPics.size(); j++) {
                                                    if (dbFaroPlys.get(i).getStandUuid().equals(netPlyPics.get(j).getStandUuid())) {
                                                        mFaroPlyDao.deleteOneData(dbFaroPlys.get(i));
                                                        File file = new File(dbFaroPlys.get(i).getPlyPath());
                                                        file.delete();
                                                        dbFaroPlys.remove(i);
                                                        i--;
                                                        break;
                                                    }
                                                }
                                            }
                                            KLog.e("再次排除本地的ply，还剩:" + dbFaroPlys.size());
                                            //再次排除需下载的ply，去除已经存在png的数据
                                            for (int i = 0; i < needDownFaroDatas.size(); i++) {
                                                for (int j = 0; j < netPlyPics.size(); j++) {
                                                    if (needDownFaroDatas.get(i).getStandingPositionUUID().equals(netPlyPics.get(j).getStandUuid())) {
                                                        needDownFaroDatas.remove(i);
                                                        i--;
                                                        break;
                                                    }
                                                }
                                            }
                                            KLog.e("再次排除需下载的ply，还剩:" + needDownFaroDatas.size());
                                            emitter.onNext(collectFinish);

                                        }
                                    }, error -> {
                                        error.printStackTrace();
                                        KLog.e(error);
                                        result[0]++;
                                        // A failed floor still counts toward the total. If it is
                                        // the last answer, both phases are emitted without the
                                        // pruning above, so the local reads and downloads still go
                                        // ahead.
                                        if (result[0] == floorPlanPictureList.size()) {
                                            emitter.onNext(netFinish);
                                            emitter.onNext(collectFinish);
                                        }
                                        // Runs on the single scheduler, so the error is handed to
                                        // throwableStr on the main thread.
                                        AndroidSchedulers.mainThread().scheduleDirect(() -> throwableStr(mApplication, error));
                                    }));
            // PublishSubject drops items sent before a subscriber exists; the subscriber is
            // attached just above, so this item starts the floor's request.
            pSubject.onNext(1);
        }
    }

    //    解析json获取移动信息
    private void getDataJsonInfo(FaroPlyPicEntity faroPlyPicEntity) {
        String jsonStr = faroPlyPicEntity.getPicMoveInfo();
        try {
            JSONObject dataInfo = new JSONObject(jsonStr);
            JSONObject jsonObject = (JSONObject) dataInfo.get("picMoveInfo");

            float moveX = (float) jsonObject.getDouble("moveX");
            float moveY = (float) jsonObject.getDouble("moveY");

            float fromX = (float) jsonObject.getDouble("intoCenterX");
            float fromY = (float) jsonObject.getDouble("intoCenterY");
            float toX = (float) jsonObject.getDouble("endCenterX");
            float toY = (float) jsonObject.getDouble("endCenterY");
            faroPlyPicEntity.setIntoCenterXy(new PointF(fromX, fromY));
            faroPlyPicEntity.setEndCenterXy(new PointF(toX, toY));
            faroPlyPicEntity.setMoveX(moveX);
            faroPlyPicEntity.setMoveY(moveY);
        } catch (JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        }
    }

    //解析出矩阵来初始化pic和path
    private void getFaroMatrixList(List<FaroPlyPicEntity> picEntities) {
        ObservableCreate.create(emitter -> {
            List<PlyMatrixBitmap> pictureMatrixBitmaps = new ArrayList<>();

            // Both arrays are reused for every record; Matrix.setValues copies its input, so
            // earlier matrices are not changed.
            float[] values = new float[9];
            float[] matrixValues = new float[9];
            for (FaroPlyPicEntity po : picEntities) {
                PlyMatrixBitmap matrixBitmap = new PlyMatrixBitmap();
                matrixBitmap.floorPlanPictureId = po.getFloorPlanPicId();
                matrixBitmap.leftTopMatrix = getMatrix(matrixValues, po.getLeftTopMatrix());
                matrixBitmap.originWidth = po.getWidth();
                matrixBitmap.originHeight = po.getHeight();
                matrixBitmap.moveXy = new PointF(po.getMoveX(), po.getMoveY());
                matrixBitmap.faroName = po.getFaroName();
                matrixBitmap.originalFileName = po.getOriginalFileName();
                matrixBitmap.filePath = po.getFilePath();
                matrixBitmap.projectId = po.getProjectId();
                matrixBitmap.projectName = po.getProjectName();
                matrixBitmap.standUuid = po.getStandUuid();
                matrixBitmap.ossPath = po.getOssPath();
                matrixBitmap.intoCenter = po.getIntoCenterXy();
                matrixBitmap.endCenter = po.getEndCenterXy();
                matrixBitmap.faroPlyPicId = po.getFaroPlyPicId();
                // Records loaded from storage start out as shown on the plan.
                matrixBitmap.atView = true;
                //加载picture
                File file = new File(matrixBitmap.filePath);
                if (file.exists()) {
                    matrixBitmap.bitmap = ImageDispose.getDiskBitmap(file.getAbsolutePath());
                } else {
                    OssService.getInstance().syncGetImage(po.getOssPath(), file.getAbsolutePath(), new OSSDownloadCallback() {
                        @Override
                        public void onSuccess(String localPath) {
                            matrixBitmap.bitmap = ImageDispose.getDiskBitmap(localPath);
                        }

                        @Override
                        public void onFailure(String message) {

                        }

                        @Override
                        public void onFileNotFound() {

                        }
                    });
                }
                //获取矩阵信息
                matrixBitmap.leftTopMatrix.getValues(values);
                matrixBitmap.path.reset();
                matrixBitmap.path.moveTo(values[2], values[5]);
                matrixBitmap.leftTopPoint = new PointF(values[2], values[5]);
                //顺时针
                float rightTopX = values[0] * matrixBitmap.originWidth + values[1] * 0 + values[2];
                float rightTopY = values[3] * matrixBitmap.originWidth + values[4] * 0 + values[5];
                matrixBitmap.path.lineTo(rightTopX, rightTopY);
                matrixBitmap.rightTopPoint = new PointF(rightTopX, rightTopY);
                float rightBottomX = values[0] * matrixBitmap.originWidth + values[1] * matrixBitmap.originHeight + values[2];
                float rightBottomY = values[3] * matrixBitmap.originWidth + values[4] * matrixBitmap.originHeight + values[5];
                matrixBitmap.path.lineTo(rightBottomX, rightBottomY);
                matrixBitmap.rightBottomPoint = new PointF(rightBottomX, rightBottomY);
                float leftBottomX = values[0] * 0 + values[1] * matrixBitmap.originHeight + values[2];
                float leftBottomY = values[3] * 0 + values[4] * matrixBitmap.originHeight + values[5];
                matrixBitmap.path.lineTo(leftBottomX, leftBottomY);
                matrixBitmap.leftBottomPoint = new PointF(leftBottomX, leftBottomY);
                matrixBitmap.path.close();
                // The Region is clipped to the path's bounds, with each edge truncated to an int.
                RectF rectF = new RectF();
                matrixBitmap.region = new Region();
                matrixBitmap.path.computeBounds(rectF, true);
                matrixBitmap.region.setPath(matrixBitmap.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                pictureMatrixBitmaps.add(matrixBitmap);
            }
            emitter.onNext(pictureMatrixBitmaps);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe((result) -> {
                    List<PlyMatrixBitmap> matrixBitmaps = (List<PlyMatrixBitmap>) result;
                    // An empty batch changes nothing, so the previously shown batch stays.
                    if (matrixBitmaps.size() > 0) {
                        mCompositePictureView.addPictureMatrixBitmapList(matrixBitmaps);//更新view
                        // Only the previous batch is removed, so placeholders and PLY-based items
                        // in frameBitList stay.
                        frameBitList.removeAll(shownMatrixBitmaps);
                        shownMatrixBitmaps = matrixBitmaps;
                        frameBitList.addAll(matrixBitmaps);
                        mPopAdapter.setData(frameBitList);
                        mPopAdapter.notifyDataSetChanged();
                        if (netGet) {
                            mRootView.hideLoading();
                        }
                    }
                }, error -> {
                    error.printStackTrace();
                    mRootView.hideLoading();
                });
    }


    //fixView 的 view 用于展示正在读取中
    private void initDbPly(List<FaroPlyEntity> dbPlys) {
        List<PlyMatrixBitmap> tempList = new ArrayList<>();
        tempList.addAll(frameBitList);
        for (FaroPlyEntity one : dbPlys) {
            PlyMatrixBitmap j = new PlyMatrixBitmap();
            j.isDowning = true;
            j.atView = false;
            j.standUuid = one.getStandUuid();
            j.faroName = one.getFaroName();
            tempList.add(j);
        }
        frameBitList = new Vector<>(tempList);
        mPopAdapter.setData(frameBitList);
        mPopAdapter.notifyDataSetChanged();
    }

    //开始解析readply - >save to list
    private void getPngByDbPly() {
        for (FaroPlyEntity one : dbFaroPlys) {
            PlyMatrixBitmap matrixBitmap = new PlyMatrixBitmap();
            matrixBitmap.isDowning = true;
            matrixBitmap.atView = false;
            matrixBitmap.standUuid = one.getStandUuid();
            matrixBitmap.faroName = one.getFaroName();
            Progress progress = new Progress();
            progress.tag = one.getFaroName() + "#" + one.getFloorId() + "#" + one.getStandUuid();
            startRead(matrixBitmap, one.getPlyPath(), progress);
        }
    }

    //    开始下载ply再解析
    private void startDownPly(List<FaroEntity> list) {
        filePath = GetFileImg.PROJECT_PATH + projectName + "/faroPly/";
        url = "http://" + BaseUrl.wifiIp + ":8080/server/file/getPly";
        errorNum = 0;
        addPicNum = 0;
        downPlyList = list;
        downPly(list);
    }

    /**
     * Starts one OkDownload task per scan. The tag packs name#floorId#uuid#projectId so onFinish
     * and drawpoint can read the first three values back. The saved file name swaps fls for ply,
     * and String.replace changes every occurrence, not only the extension.
     */
    private void downPly(List<FaroEntity> list) {
        for (FaroEntity one : list) {
            //文件下载管理器
            DownloadTask task = OkDownload.request(one.getOriginalFileName() + "#" + one.getFloorPlanPictureId() + "#" + one.getStandingPositionUUID() + "#" + one.getProjectId(), OkGo.<File>get(url)
                    .params("standingPositionUUID", one.getStandingPositionUUID()))
                    .priority(100)
                    .folder(filePath)
                    .fileName(one.getOriginalFileName().replace("fls", "ply"))
                    .save()
                    .register(new DownloadListener(url) {
                        @Override
                        public void onStart(Progress progress) {

                        }

                        @Override
                        public void onProgress(Progress progress) {

                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            KLog.e("收到 onFinish: " + file.toString() + "  " + progress.tag);
                            //解析displayview的ply
                            PlyMatrixBitmap temp = new PlyMatrixBitmap();
                            temp.isDowning = true;
                            temp.atView = false;
                            temp.faroName = one.getOriginalFileName();
                            temp.standUuid = one.getStandingPositionUUID();
                            frameBitList.add(temp);
                            mPopAdapter.notifyDataSetChanged();
                            //开始解析
                            startRead(temp, file.getPath(), progress);
                            //保存到db
                            FaroPlyEntity entity = new FaroPlyEntity();
                            String[] tags = progress.tag.split("#");
                            String faroName = tags[0];
                            long floorPlanPictureId = Long.parseLong(tags[1]);
                            String standingPositionUUID = tags[2];
                            entity.setStandUuid(standingPositionUUID);
                            entity.setFloorId(floorPlanPictureId);
                            entity.setFaroName(faroName);
                            entity.setPlyFileName(faroName.replace("fls", "ply"));
                            entity.setPlyPath(file.getPath());
                            KLog.e("file.getPath():" + file.getPath());
                            mFaroPlyDao.deleteByStandUuid(standingPositionUUID);//防止存在脏数据
                            mFaroPlyDao.saveData(entity);

                        }

                        @Override
                        public void onError(Progress progress) {
                            KLog.e("收到 onError: " + progress.tag);
                            // Loading ends here if every download failed, or if failures plus
                            // finished reads reach allPlyDownNum. startRead checks the same sum,
                            // so whichever event comes last closes loading.
                            errorNum++;
                            if (errorNum == list.size() || addPicNum + errorNum == allPlyDownNum) {
                                mRootView.showMessage("网络获取Ply失败个数：" + errorNum);
                                mRootView.hideLoading();
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    });
            task.start();
            mDownloadTasks.add(task);
        }

    }


    //获取表示矩阵的matrix
    private Matrix getMatrix(float[] values, String matrixStr) {
        Matrix matrix = new Matrix();
        try {
            JSONObject leftTopMatrixJson = new JSONObject(matrixStr);
            JSONObject jsonObject = (JSONObject) leftTopMatrixJson.get("leftTopMatrix");
            values[0] = Float.parseFloat(jsonObject.getString("MSCALE_X")); //scaleX
            values[1] = Float.parseFloat(jsonObject.getString("MSKEW_X")); //skewX
            values[2] = Float.parseFloat(jsonObject.getString("MTRANS_X")); //translateX
            values[3] = Float.parseFloat(jsonObject.getString("MSKEW_Y")); //skewY
            values[4] = Float.parseFloat(jsonObject.getString("MSCALE_Y")); //scaleY
            values[5] = Float.parseFloat(jsonObject.getString("MTRANS_Y")); //translateY
            values[6] = 0;
            values[7] = 0;
            values[8] = 1;

            jsonObject.getString("MSCALE_X");
            jsonObject.put("MSKEW_X", values[1] + "");
            jsonObject.put("MTRANS_X", values[2] + "");
            jsonObject.put("MSKEW_Y", values[3] + "");
            jsonObject.put("MSCALE_Y", values[4] + "");
            jsonObject.put("MTRANS_Y", values[5] + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        matrix.setValues(values);
        return matrix;
    }

    /**
     * Renders one PLY on an io thread. readFileLines gives the vertex count, which sizes the x, y
     * and rgb arrays, with three color ints per vertex. PlyLib.readPly fills the arrays and
     * returns four bounds for drawpoint. The lock on PlyLib.class lets only one read-and-draw run
     * at a time across all reads.
     */
    private void startRead(PlyMatrixBitmap temp, String plyPath, Progress progress) {
        Observable.create(emitter -> {
            long time = System.currentTimeMillis();
            int i = readFileLines(plyPath, temp);
            PlyMatrixBitmap drawnBitmap = null;
            if (i > 0) {//-1表示不是ply文件
                float downX;
                float upX;
                float minY;
                float maxY;
                int size = i;
                float[] x = new float[size];
                float[] y = new float[size];
                int[] rgb = new int[i * 3];
                KLog.e("list:" + frameBitList.size() + "");
                synchronized (PlyLib.class) {
                    float[] result = PlyLib.readPly(plyPath, x, y, rgb);
                    downX = result[0];
                    upX = result[1];
                    minY = result[2];
                    maxY = result[3];
                    KLog.e("用时：" + (System.currentTimeMillis() - time) + " ms " + downX + "  " + upX + "  " + minY + "  " + maxY + "  " + x + " " + y);
                    drawnBitmap = drawpoint(temp, progress, downX, minY, upX, maxY, x, y, rgb);
                }
            }
            // RxJava 2 rejects null items, so a failed or skipped read emits 1, and the subscriber
            // still counts it in addPicNum.
            if (drawnBitmap != null) {
                emitter.onNext(drawnBitmap);
            } else {//以免报错
                emitter.onNext(1);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe((result) -> {
                    // Every finished read counts, drawn or not, so the end check below still fires
                    // when some files are skipped.
                    addPicNum++;
                    KLog.e(addPicNum + "  " + allPlyDownNum);
                    if (result instanceof PlyMatrixBitmap) {
                        PlyMatrixBitmap b = (PlyMatrixBitmap) result;
                        b.isDowning = false;
                        List<PlyMatrixBitmap> tempList = mPopAdapter.getData();
                        KLog.e("list:" + tempList.size() + "");
                        // The placeholder with the same standUuid is swapped for the finished
                        // item; if none matches, the item is counted but not listed.
                        for (int i = 0; i < tempList.size(); i++) {
                            if (Objects.equals(tempList.get(i).standUuid, b.standUuid)) {
                                tempList.set(i, b);
                                mPopAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    // Same end test as onError in downPly. For example, with 5 expected, 4 reads
                    // and 1 download error close loading and show the failure message.
                    if (addPicNum + errorNum == allPlyDownNum) {
                        mRootView.hideLoading();
                        mRootView.showMessage(errorNum == 0 ? "完成加载已有的ply" : "网络获取Ply失败个数：" + errorNum);
                    }
                }, error -> {
                    error.printStackTrace();
                    KLog.e(error);
                });
    }

    //   获取文件多少行，不是ply文件返回-1，读取出错返回0
    private int readFileLines(String path, PlyMatrixBitmap temp) {
        int fileLines = -1;
        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(is));
            String lineString = null;
            int k = 0;
            while (true) {
                if (k < 4) {
                    k++;
                    lineString = reader.readLine();
                    if (k == 1) {
                        if (lineString.equals("ply")) {
                            //是ply文件，继续读取
                        } else {
                            //不是ply文件，移除
                            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                // Posted to the main thread because it changes the adapter's list;
                                // the item is dropped from frameBitList and, by standUuid, from
                                // the adapter data.
                                frameBitList.remove(temp);
                                List<PlyMatrixBitmap> list = mPopAdapter.getData();
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).standUuid.equals(temp.standUuid)) {
                                        list.remove(i);
                                    }
                                }
                                mPopAdapter.notifyDataSetChanged();
                            });
                            KLog.e("该文件不需要读取 " + path);
                            String localFilePath = GetFileImg.PROJECT_PATH + projectName + "/faroPly/" + temp.faroName.replace("fls", "ply");
                            KLog.e("删除空ply：" + localFilePath);
                            File localPly = new File(localFilePath);
                            localPly.delete();
                            mFaroPlyDao.deleteByStandUuid(temp.standUuid);
                            break;
                        }
                    }
                } else {
                    String[] pn = lineString.split(" ");
                    fileLines = Integer.parseInt(pn[2]);
                    if (fileLines < 0 || fileLines > Integer.MAX_VALUE / 3 || fileLines > new File(path).length()) {
                        KLog.e("ply顶点数无效 " + path + " : " + fileLines);
                        fileLines = -1;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileLines = 0;
        } finally {
            IOUtils.safeClose(is);
        }
        return fileLines;
    }

    /**
     * 将ply点云绘制为png，并生成对应的对象
     */
    private PlyMatrixBitmap drawpoint(PlyMatrixBitmap temp, Progress progress, float downX, float minY, float upX, float maxY, float[] x, float[] y, int[] rgb) {
        // The bitmap size in pixels is each span of the bounds times 100, divided by pxM; with pxM
        // 1, downX 5.2 and upX -3.0 give a width of 820. Both spans must be positive for
        // Bitmap.createBitmap to succeed.
        float width = (downX - upX) * 100 / pxM;
        float height = (minY - maxY) * 100 / pxM;
        Bitmap plyResultBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(plyResultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE); //设置画笔模式为描边
        paint.setStrokeWidth(paintSize);//设置画笔宽度
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.translate(0, 0);
        PointF pointF = drawP(canvas, 0, 0, width, height, paint, downX, minY, upX, maxY, x, y, rgb);

        // The tag gives the name, floor id and UUID. The PNG takes the scan name with fls replaced
        // by png, is saved under the project's plyPic folder, and is then passed to PicUtils to
        // refresh the system gallery.
        String[] tags = progress.tag.split("#");
        String faroName = tags[0];
        long floorPlanPictureId = Long.parseLong(tags[1]);
        String standingPositionUUID = tags[2];
        String fileName = faroName.replace("fls", "png");
        String plyPicPath = GetFileImg.PROJECT_PATH + projectName + "/plyPic/" + fileName;
        GetFileImg.creatFile(projectName, "plyPic");
        GetFileImg.saveBitmapToSD(plyResultBitmap, plyPicPath);
        //刷新相册
        PicUtils.refreshSystemPhotos(mApplication, new File(plyPicPath), fileName);
        //更新view
        return creatPic(temp, floorPlanPictureId, pointF, width, height, plyPicPath, faroName, standingPositionUUID, projectId, projectName, fileName);
    }

    /**
     * Plots every vertex at c * pxI / mI / pxM plus an offset, and returns that offset. With the
     * defaults, upX -3.0 and downX 5.2: -300 < 0 gives moveX 300, so x = -3.0 lands at pixel 0 and
     * 5.2 at 820. On Y the offset is subtracted: maxY -1.5 gives moveY -150, so y = -1.5 lands at
     * 0. Vertex i takes its color from rgb[3i], rgb[3i+1] and rgb[3i+2].
     */
    private PointF drawP(Canvas canvas, int startX, int startY, float width, float height, Paint paint, float downX, float minY, float upX, float maxY, float[] x, float[] y, int[] rgb) {
        int t = 0;
        float moveX = 0;
        float moveY = 0;
        if (startX + (pxI * upX / mI) < 0) {
            moveX = Math.abs(startX + (pxI * upX / mI) / pxM);
        }
        if (startY + (pxI * maxY / mI) < 0) {
            moveY = startY + (pxI * maxY / mI) / pxM;

        }
        if (startX + (pxI * downX / mI) > width) {
            moveX = width - (startX + (pxI * downX / mI) / pxM);
        }
        if (startY + (pxI * minY / mI) > height) {
            moveY = startY + (pxI * minY / mI) / pxM - height;
        }

        for (int i = 0; i < x.length; i++) {
            paint.setColor(Color.rgb(rgb[t], rgb[t + 1], rgb[t + 2]));
            canvas.drawPoint(startX + (pxI * x[i] / mI) / pxM + moveX, startY + (pxI * y[i] / mI) / pxM - moveY, paint);
            t += 3;
        }
        return new PointF(moveX, moveY);
    }

    //    生成对应的对象
    private PlyMatrixBitmap creatPic(PlyMatrixBitmap temp, long floorPlanPictureId, PointF pointF, float width, float height, String plyPicPath, String faroName, String standingPositionUUID
            , long projectId, String projectName, String fileName) {
        temp.floorPlanPictureId = floorPlanPictureId;
        temp.pictureMatrix = new PictureMatrix();
        temp.leftTopMatrix = new Matrix();
        temp.reverseMatrix = new Matrix();
        temp.originWidth = width;
        temp.originHeight = height;
        temp.faroName = faroName;
        temp.moveXy = pointF;
        temp.filePath = plyPicPath;
        temp.standUuid = standingPositionUUID;
        temp.projectId = projectId;
        temp.projectName = projectName;
        temp.originalFileName = fileName;
        temp.bitmap = ImageDispose.getDiskBitmap(plyPicPath);
        temp.path.reset();
        // 顺时针方向起动
        float left = 0;
        float top = 0;
        temp.path.moveTo(left, top);
        temp.path.lineTo(width, top);
        temp.path.lineTo(width, height);
        temp.path.lineTo(left, height);
        temp.path.close();
        temp.leftTopPoint = new PointF(left, top);
        temp.rightTopPoint = new PointF(width, top);
        temp.rightBottomPoint = new PointF(width, height);
        temp.leftBottomPoint = new PointF(left, height);
        temp.intoCenter = new PointF(width / 2, height / 2);
        RectF rectF = new RectF();
        temp.region = new Region();
        temp.path.computeBounds(rectF, true);
        temp.region.setPath(temp.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return temp;
    }

    //保存到服务器
    public void toPostData() {
        List<PlyMatrixBitmap> pictureMatrixBitmaps = mCompositePictureView.getPictureMatrixBitmapList();
        List<FaroPlyPicEntity> faroPlyPicEntities = new ArrayList<>();
        for (PlyMatrixBitmap plyMatrixBitmap : pictureMatrixBitmaps) {
            KLog.e("into:" + plyMatrixBitmap.intoCenter + "  end:" + plyMatrixBitmap.endCenter);
            FaroPlyPicEntity p = new FaroPlyPicEntity();
            p.setMoveX(plyMatrixBitmap.moveXy.x);
            p.setMoveY(plyMatrixBitmap.moveXy.y);
            p.setFaroPlyPicId(plyMatrixBitmap.faroPlyPicId);
            p.setStandUuid(plyMatrixBitmap.standUuid);
            p.setFaroName(plyMatrixBitmap.faroName);
            p.setFloorPlanPicId(plyMatrixBitmap.floorPlanPictureId);
            p.setFilePath(plyMatrixBitmap.filePath);
            p.setOriginalFileName(plyMatrixBitmap.originalFileName);
            p.setHeight(plyMatrixBitmap.originHeight);
            p.setWidth(plyMatrixBitmap.originWidth);
            p.setLeftTopMatrix(getMatrixStr(plyMatrixBitmap.leftTopMatrix));
            p.setIntoCenterXy(plyMatrixBitmap.intoCenter);
            p.setEndCenterXy(plyMatrixBitmap.endCenter);
            p.setOssPath(plyMatrixBitmap.ossPath);
            faroPlyPicEntities.add(p);
        }
        KLog.e("需要上传的 faroPlyPicEntities 数据：" + faroPlyPicEntities.size());
        allUpNum = faroPlyPicEntities.size();
        uploadNum = 0;
        for (int i = 0; i < faroPlyPicEntities.size(); i++) {
            upPicsToOss(faroPlyPicEntities.get(i));
        }
    }

    //矩阵转为json字符串
    private String getMatrixStr(Matrix matrix) {
        JSONObject jsonObject = new JSONObject();
        float[] values = new float[9];
        try {
            matrix.getValues(values);
            JSONObject leftJson = new JSONObject();
            leftJson.put("MSCALE_X", values[0] + "");
            leftJson.put("MSKEW_X", values[1] + "");
            leftJson.put("MTRANS_X", values[2] + "");
            leftJson.put("MSKEW_Y", values[3] + "");
            leftJson.put("MSCALE_Y", values[4] + "");
            leftJson.put("MTRANS_Y", values[5] + "");

            jsonObject.put("leftTopMatrix", leftJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Keeps only the part of the image name after the last underscore, so a_b_c.png becomes c.png,
     * and prefixes it with the upload time in the yyyyMMdd_HHmmss pattern. A record with no
     * faroPlyPicId first has its PNG uploaded to OSS under projectName/saveFileName; other records
     * reuse their ossPath and only resend the placement.
     */
    private void upPicsToOss(final FaroPlyPicEntity faroPlyPicEntity) {
        String originalFileName = faroPlyPicEntity.getOriginalFileName();
        if (originalFileName.contains("_")) {
            originalFileName = originalFileName.substring(originalFileName.lastIndexOf("_") + 1, originalFileName.length());
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long uploadTime = System.currentTimeMillis();
        String saveFileName = simpleDateFormat.format(uploadTime) + "_" + originalFileName;
        if (faroPlyPicEntity.getFaroPlyPicId() == null) {
//        入oss仓库
            String ossPath = projectName + "/" + saveFileName;
            KLog.e("ossPath:" + ossPath);
            String finalOriginalFileName = originalFileName;
            OSSAsyncTask task = OssService.getInstance().asyncPutImageByFile(ossPath, faroPlyPicEntity.getFilePath(), new OSSUploadCallback() {
                @Override
                public void onStart() {
                    mRootView.showDialog("上传 " + (uploadNum + 1) + "/" + allUpNum + " 中...");
                }

                @Override
                public void onSuccess() {
                    KLog.e("oss上传成功：" + faroPlyPicEntity.getOriginalFileName());
                    try {
                        uploadInfo(faroPlyPicEntity, ossPath, saveFileName, finalOriginalFileName, uploadTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        KLog.e(e);
                        // If building or sending the request throws, the record is still counted,
                        // so the completion check can still be reached.
                        uploadNum++;
                        if (uploadNum == allUpNum) {
                            mRootView.hideLoading();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    mRootView.hideLoading();
                    mRootView.showMessage("上传到oss失败");
                }

                @Override
                public void onProgress(long currentSize, long totalSize, int percent) {

                }
            });
            ossAsyncTasks.add(task);
        } else {
            uploadInfo(faroPlyPicEntity, faroPlyPicEntity.getOssPath(), saveFileName, originalFileName, uploadTime);
        }

    }

    /**
     * Sends one record's placement as text/plain parts. floorPlanPictureId and projectId come from
     * the presenter, not the record. picMoveInfo uses the same JSON shape that getDataJsonInfo and
     * getFaroDataList parse on the next load.
     */
    private void uploadInfo(FaroPlyPicEntity faroPlyPicEntity, String ossPath, String saveFileName, String originalFileName, long uploadTime) {
        MediaType stringType = MediaType.parse("text/plain");
        RequestBody floorPlanPictureId = RequestBody.create(stringType, "" + PlanFaroStandPresenter.this.floorPlanPictureId);
        RequestBody projectId = RequestBody.create(stringType, "" + PlanFaroStandPresenter.this.projectId);
        RequestBody standUuid = RequestBody.create(stringType, faroPlyPicEntity.getStandUuid());
        RequestBody fileName = RequestBody.create(stringType, originalFileName);
        RequestBody saveFileNames = RequestBody.create(stringType, saveFileName);
        RequestBody userId = RequestBody.create(stringType, "" + mConstant.userId);
        RequestBody userName = RequestBody.create(stringType, mConstant.userName);
        RequestBody uploadTimes = RequestBody.create(stringType, "" + uploadTime);
        RequestBody ossPaths = RequestBody.create(stringType, ossPath);
        RequestBody matrix = RequestBody.create(stringType, faroPlyPicEntity.getLeftTopMatrix());
        RequestBody staFileName = RequestBody.create(stringType, faroPlyPicEntity.getFaroName());
        RequestBody widths = RequestBody.create(stringType, "" + faroPlyPicEntity.getWidth());
        RequestBody heights = RequestBody.create(stringType, "" + faroPlyPicEntity.getHeight());

        JSONObject object = new JSONObject();
        try {
            JSONObject object1 = new JSONObject();
            object1.put("moveX", faroPlyPicEntity.getMoveX());
            object1.put("moveY", faroPlyPicEntity.getMoveY());
            object1.put("intoCenterX", faroPlyPicEntity.getIntoCenterXy().x);
            object1.put("intoCenterY", faroPlyPicEntity.getIntoCenterXy().y);
            object1.put("endCenterX", faroPlyPicEntity.getEndCenterXy().x);
            object1.put("endCenterY", faroPlyPicEntity.getEndCenterXy().y);

            object.put("picMoveInfo", object1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody picMoveInfo = RequestBody.create(stringType, object.toString());

        mScanApi.upFaroPlyPic(floorPlanPictureId, projectId, fileName, saveFileNames, userId, userName, uploadTimes, ossPaths, standUuid, matrix, picMoveInfo, staFileName, widths, heights).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe((NetResponse<FaroPlyPicEntity> response) -> {
                            // Counted on success and on every error, so the completion check runs
                            // once per record.
                            uploadNum++;
                            if (response.code == 0) {
                                //如果没有宽高再保存,以及其他
                                FaroPlyPicEntity t = response.data;
                                t.setWidth(faroPlyPicEntity.getWidth());
                                t.setHeight(faroPlyPicEntity.getHeight());
                                t.setId(faroPlyPicEntity.getId());
                                t.setFilePath(faroPlyPicEntity.getFilePath());
                                t.setMoveX(faroPlyPicEntity.getMoveX());
                                t.setMoveY(faroPlyPicEntity.getMoveY());
                                t.setFaroName(faroPlyPicEntity.getFaroName());
                                mFaroPlyPicDao.deleteDataByUUid(t.getStandUuid());
                                mFaroPlyPicDao.saveOneData(t);
                                KLog.e("保存pic成功：" + t.toString());
                            }
                            if (uploadNum == allUpNum) {
                                mRootView.hideLoading();
                                mRootView.showMessage("保存图片成功");
                                // After the last answer the success message is shown, and the
                                // screen closes 500 ms later.
                                Observable.timer(500, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(aLong -> {
                                            mRootView.killMyself();
                                        });
                            }
                        }
                        , error -> {
                            uploadNum++;
                            if (uploadNum == allUpNum) {
                                mRootView.hideLoading();
                            }
                            throwableStr(mApplication, error);
                            KLog.e(error);
                        });
    }

    //onCreat把popadapter的数据加入view
    public void initPop() {
        mPopAdapter = new PlyPlanPopAdapter(frameBitList);
        mPopAdapter.setContext(mApplication);
        mPopAdapter.setListener(this);
        mRootView.setAdapter(mPopAdapter);
    }


    /**
     * Clears one item's selection highlight and redraws the list.
     */
    public void getPicIndex(PlyMatrixBitmap matrixBitmap) {
        matrixBitmap.backChoose = false;
        mPopAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkBoxClick(int position) {
        PlyMatrixBitmap matrixBitmap = mPopAdapter.getData().get(position);
        if (matrixBitmap.atView) {
            //移除
            boolean re = removePictureMatrix(position);
            if (re) {
                matrixBitmap.atView = false;
                matrixBitmap.backChoose = false;
            } else {
                mRootView.showMessage(mApplication.getString(R.string.select_picture_tip));
            }

        } else {
            //添加
            matrixBitmap.atView = true;
            matrixBitmap.backChoose = true;
            getPictureMatrix(position);
        }

        mPopAdapter.notifyDataSetChanged();
        mRootView.dissMissPop();
    }

    /**
     * Counts the items marked atView in the adapter. With exactly one left it returns false and
     * changes nothing; otherwise the view drops the item by standUuid.
     */
    private boolean removePictureMatrix(int position) {
        List<PlyMatrixBitmap> pictureMatrixBitmapS = mPopAdapter.getData();
        int i = 0;
        for (PlyMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapS) {
            if (pictureMatrixBitmap.atView) i++;
        }
        if (i == 1) {
            return false;
        }
        PlyMatrixBitmap linkPicSelect = mPopAdapter.getData().get(position);
        mCompositePictureView.removePictureMatrixBitmap(linkPicSelect.standUuid, linkPicSelect.complete);
        return true;
    }

    private void getPictureMatrix(int position) {
        PlyMatrixBitmap mPlyMatrixBitmap = mPopAdapter.getData().get(position);
        KLog.e(position + " 点击加入：" + mPlyMatrixBitmap.standUuid);
        mCompositePictureView.addPictureMatrixBitmap(mPlyMatrixBitmap);
    }

    //        回显，操作只是针对一条
    @Override
    public void backClick(int position) {
        List<PlyMatrixBitmap> pictureMatrixBitmaps = mPopAdapter.getData();
        PlyMatrixBitmap selectPicture = mPopAdapter.getData().get(position);
        //        全部重置 backChoose=false
        for (PlyMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmaps) {
            if (selectPicture == pictureMatrixBitmap) {
                continue;
            }
            pictureMatrixBitmap.backChoose = false;
        }
        if (selectPicture.atView) {
            //已在视图中
            if (!selectPicture.backChoose) {
                selectPicture.atView = true;
                selectPicture.backChoose = true;
                mCompositePictureView.selectLinkBit(getPicId(position));
            }
        } else {
            getPictureMatrix(position);
            selectPicture.atView = true;
            selectPicture.backChoose = true;
        }
        mPopAdapter.notifyDataSetChanged();
        mRootView.dissMissPop();
    }

    //    根据选中点击选中数据，获取对应唯一编号id
    private String getPicId(int position) {
        return mPopAdapter.getData().get(position).standUuid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //结束下载任务
        for (DownloadTask task : mDownloadTasks) {
            task.pause();
            task.remove();
        }
        for (OSSAsyncTask task : ossAsyncTasks) {
            task.cancel();
        }
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }
}
