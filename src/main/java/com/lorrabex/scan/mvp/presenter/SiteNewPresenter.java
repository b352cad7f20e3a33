/*
 * Drives a floor-plan screen. It fetches one floor plan picture and its child pictures from the
 * server, rewrites the local database rows for those pictures, their standing positions and each
 * standing's faro, theta and camera records, and then builds drawable PictureMatrixBitmap lists on
 * an IO thread for the view. pictureType selects the drawing mode: "merge" places each child
 * picture on the composite through its stored affine matrix, and any other value draws the single
 * picture untransformed. setExtraParam must supply floorPlanPictureId, projectName, projectId and
 * pictureType before any load, because every path reads these fields. Decoded bitmaps are cached
 * by save file name across loads in bitmapLoadedMap until onDestroy clears it.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.CameraDao;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroFileDownDao;
import com.lorrabex.scan.greendao.FaroFlsDao;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.FlsEntity;
import com.lorrabex.scan.greendao.entity.MatrixValues;
import com.lorrabex.scan.greendao.entity.PictureMatrix;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.entity.UserColor;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.manager.LineManager;
import com.lorrabex.scan.mvp.contract.SiteNewContract;
import com.lorrabex.scan.mvp.model.entity.PictureMatrixBitmap;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.StandingPosition;
import com.lorrabex.scan.utils.SpfManager;
import com.google.gson.Gson;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.ImageDispose;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

@ActivityScope
public class SiteNewPresenter extends BasePresenter<SiteNewContract.Model, SiteNewContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;

    private final ScanApi scanApi;
    /**
     * Decoded floor plan bitmaps keyed by the picture's save file name, shared by the merge and
     * album paths. It is synchronized because it is filled from Observables running on IO threads.
     * A null value counts as a miss, since both lookups test the value for null before using it.
     */
    Map<String, Bitmap> bitmapLoadedMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Album picker view built once by getAlbumPicList; loadFinish turns true only after that build
     * reaches the main thread, and later calls reuse frameLayout instead of rebuilding it.
     */
    FrameLayout frameLayout;
    boolean                      loadFinish;
    private StandingsDao mStandingsDao;
    private ThetaDao mThetaDao;
    private FaroDao mFaroDao;
    private CameraDao mCameraDao;
    private FaroFileDownDao mFaroFileDownDao;
    private FaroFlsDao mFaroFlsDao;
    DbService dbService;
    private Constant                     mConstant;
    private long                         projectId;
    private boolean isInSample;
    private StandingPosition addStanding;
    /**
     * The picture being shown; in merge mode it is the composite's id, used to look up its
     * PictureMatrix rows, and it is also the id that cached matrices are deleted under during a
     * refresh.
     */
    long floorPlanPictureId;
    private String  projectName;
    /**
     * "merge" selects the matrix-based drawing path and every other value selects the
     * single-picture path; the response and error handlers call equals on it, so it must be
     * non-null before a request finishes.
     */
    private String pictureType;
    private String refreshType;
    /**
     * Injected by the activity scope; besides storing its collaborators it creates one instance of
     * each DAO this presenter uses and loads the signed-in user's Constant from shared
     * preferences.
     */
    @Inject
    public SiteNewPresenter(SiteNewContract.Model model, SiteNewContract.View rootView
            , RxErrorHandler handler, Application application, ImageLoader imageLoader, AppManager appManager,ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.scanApi = scanApi;
        MyAppclication.getInstance().setScanApi(scanApi);
        mStandingsDao = new StandingsDao();
        mThetaDao = new ThetaDao();
        mFaroDao = new FaroDao();
        mCameraDao = new CameraDao();
        mFaroFileDownDao = new FaroFileDownDao();
        mFaroFlsDao = new FaroFlsDao();
        dbService = DbService.getInstance();
        try {
            // IOException and ClassNotFoundException are only printed, and mConstant then keeps
            // its default; isWorker and addLocalStandingEntity read mConstant.userId and userName.
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "USER"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the picture id that later loads use; project name, id and pictureType stay as
     * setExtraParam left them.
     */
    public void refrshFloorId(long floorPlanPictureId){
        this.floorPlanPictureId = floorPlanPictureId;
    }

    /**
     * The lookup uses the field (the current composite) while the loop compares against the
     * parameter. Example: if composite 10 holds matrices for pictures 3 and 4, isFloorPicInCom(4)
     * returns true and isFloorPicInCom(5) returns false. A composite with no matrix rows returns
     * false for every id.
     */
    public boolean isFloorPicInCom(long floorPlanPictureId){
        List<PictureMatrix> pictureMatrixList = dbService.getPictureMatrixListByCompositePictureId(this.floorPlanPictureId);
        for (PictureMatrix pictureMatrix:pictureMatrixList){
            if (pictureMatrix.floorPlanPictureId == floorPlanPictureId){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true as soon as one checked color belongs to the signed-in user; an empty list
     * returns false.
     */
    public boolean isWorker(List<UserColor> checkedColors){
        boolean isWorker = false;
        for (int i = 0;i<checkedColors.size();i++){
            if (checkedColors.get(i).getUserId() == mConstant.userId){
                isWorker = true;
                break;
            }
        }
        return isWorker;
    }
    public void isInSample(boolean isInSample) {
        this.isInSample = isInSample;
    }

    /**
     * Clears the bitmap cache and drops the framework references after the base class has disposed
     * its subscriptions; the cleared map forces the next load to decode from disk again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        bitmapLoadedMap.clear();
    }
    /**
     * Holds only the most recent floor picture request, so cancelNet can dispose it; an earlier
     * request started without being cancelled is no longer reachable here.
     */
    private Disposable netDisposable;

    /**
     * Success with code 0 refreshes the database and then redraws through updatePictureData. A
     * non-zero code hides loading and shows the server message without redrawing. A network error
     * redraws from local data instead. refreshType is stored but not read anywhere else in this
     * class.
     */
    public void getPictureInfo(final String refreshType, final boolean isRecyle) {
        this.refreshType = refreshType;
        // Reset here so a cancellation of an earlier request does not suppress this one's database
        // refresh.
        isCancel = false;
        mRootView.showDialog(mApplication.getString(R.string.site_update));

        // compose(mRootView.life()) ends the request with the view's lifecycle, so a destroyed
        // view gets no callbacks.
        netDisposable = scanApi.getFloorPlanPicture(floorPlanPictureId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    if (response.code == 0) {
                        // The composite picture goes first and its children follow, e.g. composite
                        // 10 with children 3 and 4 gives [10, 3, 4]; every entry is saved and has
                        // its standing positions rewritten.
                        List<FloorPlanPicture> orignalFloorPicList = new ArrayList<>();
                        orignalFloorPicList.add(response.data);
                        orignalFloorPicList.addAll(response.data.floorPlanPictureList);
                        // A response delivered after cancelNet, before the next getPictureInfo
                        // call, skips the database refresh and clears the flag. The cloud lines
                        // are still saved for that response.
                        if (isCancel){
                            isCancel = false;
                        }else {
                            updatePictureData(orignalFloorPicList, response.data.pictureMatrixList, isRecyle);
                        }
                        LineManager.getInstance().saveCloudLineList(response.extra,projectId);
                    } else {
                        mRootView.hideLoading();
                        mRootView.showMessage(response.getMsg());
                    }
                }, (throwable)-> {
                    // On failure the view is still redrawn from whatever the database holds,
                    // always with needScroll and isRecyle false, whatever isRecyle the caller
                    // passed.
                    throwableStr(mApplication, throwable);
                    KLog.e("onError:" + throwable);
                    mRootView.hideLoading();
                    if (pictureType.equals("merge")) {
                        getMergePictureMatrixList(false, false);
                    } else {
                        getAlbumPictureMatrixList(false, false);
                    }
                });
    }
    /**
     * Set by cancelNet and cleared by getPictureInfo or by the first response handler that sees it
     * set.
     */
    private boolean isCancel;
    /**
     * Disposes any running request and redraws right away from local data. The isCancel flag stays
     * set until the next getPictureInfo call clears it.
     */
    public void cancelNet(String pictureType, boolean isRecyle){
        // Set before disposing, so a response already being delivered still sees the cancellation.
        isCancel = true;
        if (netDisposable!=null){
            netDisposable.dispose();
        }
        // Branches on the pictureType argument rather than the field, so callers choose the
        // drawing mode for this redraw.
        if (pictureType.equals("merge")) {
            this.getMergePictureMatrixList(true, isRecyle);
        } else {
            this.getAlbumPictureMatrixList(true, isRecyle);
        }
    }
    /**
     * All database work runs on an IO thread. Matrices are replaced, pictures saved, and each
     * picture's standing rows cleared and re-inserted with their faro data. Only then does
     * doOnNext hand the positions to the view and start a redraw, because the redraw reads
     * standings back from the database. The subscriber then saves faro again, plus theta and
     * camera data. So the redraw can start before theta and camera rows are written.
     */
    private void updatePictureData(List<FloorPlanPicture> orignalFloorPicList, List<PictureMatrix> orignalPictureMatrixList, final boolean isRecyle) {
        // Collects the server positions of every picture in the list, the composite's and its
        // children's, and is passed whole to setPointViewsToPic.
        Vector<StandingPosition> standingPositions = new Vector<>();
        Observable.create(e->{
            // Stored matrices under the current picture id are removed before the server list is
            // saved, so a matrix the server no longer returns does not survive locally.
            dbService.deletePictureMatrixById(floorPlanPictureId);
            dbService.savePictureMatrixList(orignalPictureMatrixList);
            dbService.saveFloorPlanPictureList(orignalFloorPicList);
            for (FloorPlanPicture floorPlanPicture : orignalFloorPicList) {
                // Clears this picture's standing rows before the server's positions are inserted
                // again, so repeated refreshes don't store a position twice.
                mStandingsDao.deleteCloudStandingListById(floorPlanPicture.floorPlanPictureId);
                for (StandingPosition standingPosition : floorPlanPicture.standingPositions) {
                    standingPositions.add(standingPosition);
                    saveStands(standingPosition, floorPlanPicture.floorPlanPictureId);
                }
                // Faro data is saved in a second loop, after every standing of this picture has
                // been inserted.
                for (StandingPosition standingPosition : floorPlanPicture.standingPositions) {
                    saveFaroData(standingPosition.faroInfos, floorPlanPicture.floorPlanPictureId,standingPosition.standingPositionUUID);
                }
            }
            // The emitted 1 is only a trigger; neither doOnNext nor the subscriber reads it.
            e.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(mRootView.life())
                .doOnNext(o -> {
                    mRootView.setPointViewsToPic(standingPositions);
                    if (pictureType.equals("merge")) {
                        getMergePictureMatrixList(true, isRecyle);
                    } else {
                        getAlbumPictureMatrixList(true, isRecyle);
                    }
                })
                .subscribe(o -> {
                    for (FloorPlanPicture floorPlanPicture : orignalFloorPicList) {
                        for (StandingPosition standingPosition : floorPlanPicture.standingPositions) {
                            // This second call finds the faro row the first pass inserted for the
                            // same UUID, so it takes the update branch of saveFaroData rather than
                            // inserting again.
                            saveFaroData(standingPosition.faroInfos, floorPlanPicture.floorPlanPictureId,standingPosition.standingPositionUUID);
                            saveThetaData(standingPosition.thetaInfos, standingPosition.standingPositionUUID);
                            saveCameras(standingPosition.cameraInfos,standingPosition.standingPositionUUID);
                        }
                    }
                },throwable -> {
                    KLog.e("throwable:" + throwable);
                   throwable.printStackTrace();
                });
    }


    /**
     * Copies a server position into a new StandingEntity. The creation time falls back to
     * createTime when standingPositionCreateTime is null. The row is stored under the
     * floorPlanPictureId argument, the picture whose list held the position.
     */
    private void saveStands(StandingPosition standingPosition, Long floorPlanPictureId) {
        StandingEntity addStanding = new StandingEntity();
        addStanding.setStandingPositionCreateTime(standingPosition.standingPositionCreateTime == null ? standingPosition.createTime : standingPosition.standingPositionCreateTime);
        addStanding.setPointX(standingPosition.pointX);
        addStanding.setPointY(standingPosition.pointY);
        addStanding.setPicX(standingPosition.picX);
        addStanding.setPicY(standingPosition.picY);
        addStanding.setStandingPositionId(standingPosition.standingPositionId);
        addStanding.setStandingPositionUUID(standingPosition.standingPositionUUID);
        addStanding.setFloorPlanPictureId(floorPlanPictureId);
        addStanding.setUploaderId(standingPosition.uploaderId);
        addStanding.setUploaderName(standingPosition.uploaderName);
        addStanding.setProjectName(standingPosition.projectName);
        addStanding.setStandAddIdNum(standingPosition.standAddIdNum);
        addStanding.setEditTime(standingPosition.editTime);
        addStanding.setUserSetViewId(standingPosition.userSetViewId);
        mStandingsDao.insertStand(addStanding);
    }

    /**
     * unDispose cancels whatever this presenter registered through addDispose, so a newer merge
     * load stops an older one still running. For each matrix row of the composite it builds the
     * child's forward and reverse matrices, and maps its standings into composite coordinates. It
     * also gets the child's bitmap from the cache, disk or OSS, and a Path and Region covering the
     * child's transformed outline. Rows whose picture is not in the database are skipped.
     */
    public void getMergePictureMatrixList(final boolean needScroll,final boolean isRecyle) {
        KLog.e("getMergePictureMatrixList");
        unDispose();
        addDispose(Observable.create(e -> {
                    List<PictureMatrix> pictureMatrixList = dbService.getPictureMatrixListByCompositePictureId(floorPlanPictureId);
                    List<PictureMatrixBitmap> pictureMatrixBitmapList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Filled by getMatrix for the current row and reused by the standing transform
                    // and the outline; reverseValues is kept separate so getReverseMatrix cannot
                    // overwrite these forward values.
                    float[] matrixValues = new float[9];
                    float[] reverseValues = new float[9];
                    for (PictureMatrix pictureMatrix : pictureMatrixList) {
                        //获取到每一份PictureMatrix
                        FloorPlanPicture floorPlanPicture = dbService.getFloorPlanPictureListByFloorId(pictureMatrix.floorPlanPictureId);
                        if (floorPlanPicture == null)
                            continue;
                        PictureMatrixBitmap pictureMatrixBitmap = new PictureMatrixBitmap();
                        pictureMatrixBitmap.floorPlanPictureId = pictureMatrix.floorPlanPictureId;
                        pictureMatrixBitmap.originalFileName = pictureMatrix.saveFileName;
                        pictureMatrixBitmap.pictureMatrix = pictureMatrix;

                        // Must run before the standing loop below, because that loop reads the
                        // values getMatrix has just written into matrixValues.
                        pictureMatrixBitmap.leftTopMatrix = getMatrix(gson, matrixValues, pictureMatrix.leftTopMatrix);
                        pictureMatrixBitmap.originWidth = floorPlanPicture.width;
                        pictureMatrixBitmap.originHeight = floorPlanPicture.height;
                        pictureMatrixBitmap.reverseMatrix = getReverseMatrix(gson,reverseValues, pictureMatrix.leftTopMatrix);
                        pictureMatrixBitmap.uploadId = floorPlanPicture.uploaderId;
                        List<StandingEntity> standingPositionList = mStandingsDao.getStandingsByPictureId(pictureMatrix.floorPlanPictureId);
                        pictureMatrixBitmap.standingPositionList.addAll(standingPositionList);
                        //坐标改变范围
                        for (StandingEntity standingPosition : pictureMatrixBitmap.standingPositionList) {
                            float pointX = standingPosition.getPointX();
                            float pointY = standingPosition.getPointY();
                            // Applies the affine matrix to the raw point. Example: scale 0.5,
                            // skews 0, translation (100, 50) maps point (200, 40) to (0.5*200 +
                            // 100, 0.5*40 + 50) = (200, 70).
                            float tempX = matrixValues[0] * pointX + matrixValues[1] * pointY + matrixValues[2];
                            float tempY = matrixValues[3] * pointX + matrixValues[4] * pointY + matrixValues[5];
                            standingPosition.setTransPointX(tempX);
                            standingPosition.setTransPointY(tempY);
                            // If several faro rows share the UUID the last one's file name wins;
                            // with none the standing keeps the file name it was loaded with.
                            List<FaroEntity> faroEntityListByUUid = mFaroDao.findFaroByUUID(standingPosition.getStandingPositionUUID());
                            for (FaroEntity faroEntity:faroEntityListByUUid){
                                standingPosition.originalFileName = faroEntity.getOriginalFileName();
                            }
                        }
                        // A cache hit skips both disk decoding and download, so a bitmap cached
                        // once is reused even if isInSample has changed since.
                        Bitmap cacheBitmap = bitmapLoadedMap.get(floorPlanPicture.getSaveFileName());
                        if (cacheBitmap != null) {
                            pictureMatrixBitmap.bitmap = cacheBitmap;
                        } else {
                            //设置bitmap
                            GetFileImg.creatFile(projectName, "album");
                            File file = new File(GetFileImg.PROJECT_PATH + projectName + "/album/" + floorPlanPicture.getSaveFileName());
                            if (file.exists()) {
                                Bitmap bitmap = null;
                                // isInSample, set through isInSample(boolean), chooses between
                                // ImageDispose.getDiskBitmap and getDiskBitmapNoInSample for
                                // decoding.
                                if (isInSample) {
                                    bitmap = ImageDispose.getDiskBitmap(file.getAbsolutePath());
                                } else
                                    bitmap = ImageDispose.getDiskBitmapNoInSample(file.getAbsolutePath());
                                pictureMatrixBitmap.bitmap = bitmap;
                            } else {
                                // onSuccess decodes the downloaded file with the same decoder
                                // choice; onFailure and onFileNotFound leave the bitmap unset.
                                OssService.getInstance().syncGetImage(floorPlanPicture.getDownloadName(), file.getAbsolutePath(), new OSSDownloadCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        Bitmap bitmap = null;
                                        if (isInSample) {
                                            bitmap = ImageDispose.getDiskBitmap(file.getAbsolutePath());
                                        } else
                                            bitmap = ImageDispose.getDiskBitmapNoInSample(file.getAbsolutePath());
                                        pictureMatrixBitmap.bitmap = bitmap;
                                    }

                                    @Override
                                    public void onFailure(String s) {

                                    }

                                    @Override
                                    public void onFileNotFound() {

                                    }
                                });
                            }
                            // Stores whatever bitmap the entry holds at this point; if it is null,
                            // the next load treats the entry as a miss and tries again.
                            bitmapLoadedMap.put(floorPlanPicture.getSaveFileName(), pictureMatrixBitmap.bitmap);
                        }
                        // Reloads the forward values from the matrix so the outline below uses the
                        // same numbers as the standing transform.
                        pictureMatrixBitmap.leftTopMatrix.getValues(matrixValues);
                        //设置path
                        pictureMatrixBitmap.path.reset();
                        // Traces the picture's four corners (0,0), (W,0), (W,H), (0,H) through the
                        // matrix. Example: W 400, H 300, scale 0.5, translation (100, 50) give
                        // (100,50), (300,50), (300,200), (100,200).
                        pictureMatrixBitmap.path.moveTo(matrixValues[2], matrixValues[5]);
                        float x1 = matrixValues[0] * pictureMatrixBitmap.originWidth + matrixValues[1] * 0 + matrixValues[2];
                        float y1 = matrixValues[3] * pictureMatrixBitmap.originWidth + matrixValues[4] * 0 + matrixValues[5];
                        pictureMatrixBitmap.path.lineTo(x1, y1);
                        float x2 = matrixValues[0] * pictureMatrixBitmap.originWidth + matrixValues[1] * pictureMatrixBitmap.originHeight + matrixValues[2];
                        float y2 = matrixValues[3] * pictureMatrixBitmap.originWidth + matrixValues[4] * pictureMatrixBitmap.originHeight + matrixValues[5];
                        pictureMatrixBitmap.path.lineTo(x2, y2);
                        float x3 = matrixValues[0] * 0 + matrixValues[1] * pictureMatrixBitmap.originHeight + matrixValues[2];
                        float y3 = matrixValues[3] * 0 + matrixValues[4] * pictureMatrixBitmap.originHeight + matrixValues[5];
                        pictureMatrixBitmap.path.lineTo(x3, y3);
                        pictureMatrixBitmap.path.close();
                        RectF r = new RectF();
                        pictureMatrixBitmap.region = new Region();
                        // Region.setPath needs a clip region, so the path's bounding box, cut to
                        // ints, is used to keep the whole quad inside the region.
                        pictureMatrixBitmap.path.computeBounds(r, true);   // 限制大小
                        pictureMatrixBitmap.region.setPath(pictureMatrixBitmap.path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
                        pictureMatrixBitmapList.add(pictureMatrixBitmap);
                    }
                    e.onNext(pictureMatrixBitmapList);
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pictureMatrixList -> {
                            // The latest standing's view id is computed from the same list before
                            // the view draws it.
                            getnowStandAddLess((List<PictureMatrixBitmap>)pictureMatrixList);
                            mRootView.initDrawPicView((List<PictureMatrixBitmap>) pictureMatrixList, needScroll,isRecyle);
                        }, throwable -> {
                            KLog.e(TAG, "accept: " + throwable);
                            throwable.printStackTrace();
                        }
                ));
    }

    /**
     * Builds a one-element list for the picture at floorPlanPictureId, drawn with identity
     * matrices so the view can handle it like a merge entry. The load is not registered with
     * addDispose, so unDispose in the merge path does not cancel it.
     */
    public void getAlbumPictureMatrixList(final boolean needScroll, final boolean isRecyle) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                // The picture row must exist; if it is missing, the field accesses below throw,
                // the error goes to onError, and it is only logged, so nothing is drawn.
                FloorPlanPicture floorPlanPicture = dbService.getFloorPlanPictureListByFloorId(floorPlanPictureId);
                List<PictureMatrixBitmap> pictureMatrixBitmapList = new ArrayList<>();
                PictureMatrixBitmap pictureMatrixBitmap = new PictureMatrixBitmap();
                pictureMatrixBitmap.floorPlanPictureId = floorPlanPictureId;
                pictureMatrixBitmap.originalFileName = floorPlanPicture.originalFileName;
                // An empty PictureMatrix and identity matrices stand where the merge path puts a
                // child's stored matrix.
                pictureMatrixBitmap.pictureMatrix = new PictureMatrix();
                pictureMatrixBitmap.leftTopMatrix = new Matrix();
                pictureMatrixBitmap.reverseMatrix = new Matrix();
                pictureMatrixBitmap.originWidth = floorPlanPicture.width;
                pictureMatrixBitmap.originHeight = floorPlanPicture.height;
                pictureMatrixBitmap.uploadId = floorPlanPicture.uploaderId;
                List<StandingEntity> standingPositionList = mStandingsDao.getStandingsByPictureId(floorPlanPictureId);
                pictureMatrixBitmap.standingPositionList.addAll(standingPositionList);
                //坐标改变范围
                for (StandingEntity standingPosition : pictureMatrixBitmap.standingPositionList) {
                    float pointX = standingPosition.getPointX();
                    float pointY = standingPosition.getPointY();
                    // Transformed and raw coordinates are equal here because the album picture is
                    // drawn without any matrix.
                    standingPosition.setTransPointX(pointX);
                    standingPosition.setTransPointY(pointY);
                    List<FaroEntity> faroEntityListByUUid = mFaroDao.findFaroByUUID(standingPosition.getStandingPositionUUID());
                    for (FaroEntity faroEntity:faroEntityListByUUid){
                        standingPosition.originalFileName = faroEntity.getOriginalFileName();
                    }
                }

                // Shares the cache with the merge path, so a picture decoded there is reused here
                // under the same save file name.
                Bitmap cacheBitmap = bitmapLoadedMap.get(floorPlanPicture.getSaveFileName());
                if (cacheBitmap != null) {
                    pictureMatrixBitmap.bitmap = cacheBitmap;
                    KLog.e(TAG, "subscribe:cacheBitmap " + floorPlanPicture.getSaveFileName());
                } else {
                    //设置bitmap
                    GetFileImg.creatFile(projectName, "album");
                    File file = new File(GetFileImg.PROJECT_PATH + projectName + "/album/" + floorPlanPicture.getSaveFileName());
                    if (file.exists()) {
                        Bitmap bitmap = null;
                        if (isInSample) {
                            bitmap = ImageDispose.getDiskBitmap(file.getAbsolutePath());
                        } else
                            bitmap = ImageDispose.getDiskBitmapNoInSample(file.getAbsolutePath());
                        pictureMatrixBitmap.bitmap = bitmap;
                    }else {
                        OssService.getInstance().syncGetImage(floorPlanPicture.getDownloadName(), file.getAbsolutePath(), new OSSDownloadCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Bitmap bitmap = null;
                                if (isInSample) {
                                    bitmap = ImageDispose.getDiskBitmap(file.getAbsolutePath());
                                } else
                                    bitmap = ImageDispose.getDiskBitmapNoInSample(file.getAbsolutePath());
                                pictureMatrixBitmap.bitmap = bitmap;
                            }

                            @Override
                            public void onFailure(String s) {

                            }

                            @Override
                            public void onFileNotFound() {

                            }
                        });
                    }
                    bitmapLoadedMap.put(floorPlanPicture.getSaveFileName(), pictureMatrixBitmap.bitmap);
                    KLog.e(TAG, "subscribe:getDiskBitmap " + floorPlanPicture.getSaveFileName());

                }
                //设置path
                pictureMatrixBitmap.path.reset();
                // The outline is the picture's own rectangle, e.g. width 400 and height 300 give
                // corners (0,0), (400,0), (400,300), (0,300).
                pictureMatrixBitmap.path.moveTo(0, 0);
                pictureMatrixBitmap.path.lineTo(floorPlanPicture.getWidth(), 0);
                pictureMatrixBitmap.path.lineTo(floorPlanPicture.getWidth(), floorPlanPicture.getHeight());
                pictureMatrixBitmap.path.lineTo(0, floorPlanPicture.getHeight());
                pictureMatrixBitmap.path.close();
                RectF r = new RectF();
                pictureMatrixBitmap.region = new Region();
                pictureMatrixBitmap.path.computeBounds(r, true);   // 限制大小
                pictureMatrixBitmap.region.setPath(pictureMatrixBitmap.path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
                pictureMatrixBitmapList.add(pictureMatrixBitmap);
                e.onNext(pictureMatrixBitmapList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pictureMatrixList -> {
                    getnowStandAddLess((List<PictureMatrixBitmap>)pictureMatrixList);
                    mRootView.initDrawPicView((List<PictureMatrixBitmap>) pictureMatrixList, needScroll,isRecyle);
                }, throwable -> {
                    KLog.e(TAG, "accept: " + throwable);
                    throwable.printStackTrace();
                });

    }


    /**
     * 保存faro数据
     *
     */
    private void saveFaroData(List<FaroEntity> faroInfos, Long floorPlanPictureId, String standUUId) {
        // Only the first server faro entry is used, and an empty list changes nothing. If a local
        // row already exists for the standing UUID, that row is updated. Otherwise the server
        // entity itself is saved. When the server gives a non-empty OSS path, both branches mark
        // the data uploaded and downloaded and set every size pair to 100, so the done size equals
        // the total.
        if (faroInfos.size()>0) {
            FaroEntity faroEntity = faroInfos.get(0);
            List<FaroEntity> faroEntityListByUUid = mFaroDao.findFaroByUUID(standUUId);
            if (faroEntityListByUUid.size()>0){
                FaroEntity faroEntity1 = faroEntityListByUUid.get(0);
                faroEntity1.setIsFileNameUpload(true);
                // The stored file name comes from the server's directory name, in both branches.
                faroEntity1.setFileName(faroEntity.getFileDirName());
                faroEntity1.setFloorPlanPictureId(floorPlanPictureId);
                if (faroEntity.getOsspath()!=null&&!faroEntity.getOsspath().isEmpty()){
                    faroEntity1.setIsDataUpload(true);
                    faroEntity1.setIsDownload(true);
                    faroEntity1.setOsspath(faroEntity.getOsspath());
                    faroEntity1.setAllDownSize(100L);
                    faroEntity1.setDownSize(100L);
                    faroEntity1.setUpSize(100L);
                    faroEntity1.setAllUpSize(100L);
                }
                mFaroDao.uploadFaro(faroEntity1);
                KLog.d("uploadFaro:"+faroEntity.getOriginalFileName());
            }else {
                if (faroEntity.getOsspath()!=null&&!faroEntity.getOsspath().isEmpty()){
                    faroEntity.setIsDataUpload(true);
                    faroEntity.setIsDownload(true);
                    faroEntity.setAllDownSize(100L);
                    faroEntity.setDownSize(100L);
                    faroEntity.setUpSize(100L);
                    faroEntity.setAllUpSize(100L);
                }
                faroEntity.setIsFileNameUpload(true);
                faroEntity.setFileName(faroEntity.getFileDirName());
                faroEntity.setFloorPlanPictureId(floorPlanPictureId);
                mFaroDao.saveFaro(faroEntity);
                KLog.d("saveFaro:"+faroEntity.getOriginalFileName()+"  "+mFaroDao.findOneByUUID(standUUId));
            }
        }
    }

    /**
     * Marks every server theta row uploaded, then removes the UUID's rows through
     * deleteAllUploadedThetaByUUID before saving, so a refresh replaces them rather than adding
     * copies. An empty list still runs the delete.
     */
    private void saveThetaData(List<ImageRow> thetaInfos, String standingPositionUUID) {
        for (ImageRow theta:thetaInfos){
            theta.setUpload(true);
        }
        mThetaDao.deleteAllUploadedThetaByUUID(standingPositionUUID);
        mThetaDao.saveThetas(thetaInfos);
    }

    /**
     * Each server camera is matched to a local row by standing UUID and original file name, then
     * updated or inserted with the same rules saveFaroData uses. Both branches store the
     * presenter's current floorPlanPictureId.
     */
    private void saveCameras(List<CameraEntity> cameraInfos, String standingPositionUUID) {
        for (CameraEntity cameraEntity : cameraInfos){
            List<CameraEntity> cameraEntityList = mCameraDao.findCameraByUUID(standingPositionUUID,cameraEntity.getOriginalFileName());
            if (cameraEntityList.size()>0){
                CameraEntity cameraEntity1 = cameraEntityList.get(0);
                cameraEntity1.setFileNameUpload(true);
                cameraEntity1.setFloorPlanOictureId(floorPlanPictureId);
                cameraEntity1.setOriginalFileName(cameraEntity.getOriginalFileName());
                if (cameraEntity.getOsspath()!=null&&!cameraEntity.getOsspath().isEmpty()){
                    cameraEntity1.setIsDataUpload(true);
                    cameraEntity1.setIsDownload(true);
                    cameraEntity1.setOsspath(cameraEntity.getOsspath());
                    cameraEntity1.setAllDownSize(100L);
                    cameraEntity1.setDownSize(100L);
                    cameraEntity1.setUpSize(100L);
                    cameraEntity1.setAllUpSize(100L);
                }
                mCameraDao.uploadCamera(cameraEntity1);
            }else {
                if (cameraEntity.getOsspath()!=null&&!cameraEntity.getOsspath().isEmpty()){
                    cameraEntity.setIsDataUpload(true);
                    cameraEntity.setIsDownload(true);
                    cameraEntity.setAllDownSize(100L);
                    cameraEntity.setDownSize(100L);
                    cameraEntity.setUpSize(100L);
                    cameraEntity.setAllUpSize(100L);
                }
                cameraEntity.setFileNameUpload(true);
                cameraEntity.setFloorPlanOictureId(floorPlanPictureId);
                mCameraDao.saveCamera(cameraEntity);
            }
        }
    }

    /**
     * Parses the JSON matrix strings into a 3x3 affine matrix whose bottom row is 0, 0, 1. It also
     * leaves those nine values in the caller's array, which getMergePictureMatrixList relies on. A
     * malformed number throws NumberFormatException, which ends the load through onError.
     */
    @android.support.annotation.NonNull
    private Matrix getMatrix(Gson gson, float[] matrixValues, String leftTopMatrixStr) {
        //求出每一份PictureMatrix的起始坐标数据
        Matrix leftTopMatrix = new Matrix();
        MatrixValues matrixValuesLeft = gson.fromJson(leftTopMatrixStr, MatrixValues.class);
        matrixValues[0] = Float.parseFloat(matrixValuesLeft.MSCALE_X);
        matrixValues[1] = Float.parseFloat(matrixValuesLeft.MSKEW_X);
        matrixValues[2] = Float.parseFloat(matrixValuesLeft.MTRANS_X);
        matrixValues[3] = Float.parseFloat(matrixValuesLeft.MSKEW_Y);
        matrixValues[4] = Float.parseFloat(matrixValuesLeft.MSCALE_Y);
        matrixValues[5] = Float.parseFloat(matrixValuesLeft.MTRANS_Y);
        matrixValues[6] = 0;
        matrixValues[7] = 0;
        matrixValues[8] = 1;
        leftTopMatrix.setValues(matrixValues);
        return leftTopMatrix;
    }
    /*
     * 逆矩阵
     * */
    private Matrix getReverseMatrix(Gson gson, float[] matrixValues, String leftTopMatrixStr) {
        //求出每一份PictureMatrix的起始坐标数据
        Matrix leftTopMatrix = new Matrix();
        MatrixValues matrixValuesLeft = gson.fromJson(leftTopMatrixStr, MatrixValues.class);
        matrixValues[0] = Float.parseFloat(matrixValuesLeft.MSCALE_X);
        matrixValues[1] = -Float.parseFloat(matrixValuesLeft.MSKEW_X);
        matrixValues[2] = Float.parseFloat(matrixValuesLeft.MTRANS_X);
        matrixValues[3] = -Float.parseFloat(matrixValuesLeft.MSKEW_Y);
        matrixValues[4] = Float.parseFloat(matrixValuesLeft.MSCALE_Y);
        matrixValues[5] = Float.parseFloat(matrixValuesLeft.MTRANS_Y);
        matrixValues[6] = 0;
        matrixValues[7] = 0;
        matrixValues[8] = 1;
        // Entries 0, 1, 3 and 4 already hold the new linear values here, so the translation is
        // built from them and the old translation.
        matrixValues[2] = -(Float.parseFloat(matrixValuesLeft.MTRANS_X) * matrixValues[0] + Float.parseFloat(matrixValuesLeft.MTRANS_Y) * matrixValues[1]);
        matrixValues[5] = -(Float.parseFloat(matrixValuesLeft.MTRANS_X) * matrixValues[3] + Float.parseFloat(matrixValuesLeft.MTRANS_Y) * matrixValues[4]);
        leftTopMatrix.setValues(matrixValues);
        return leftTopMatrix;
    }

    /**
     * Collects the standings of every entry, sorts them by creation time ascending and sends the
     * newest one's userSetViewId to getLastAddNum. With no standings it sends 0. Example: times 5,
     * 9, 7 select the standing created at 9. The sort is stable, so among equal times the one
     * latest in the list wins.
     */
    private void getnowStandAddLess(List<PictureMatrixBitmap> pictureMatrixBitmapList){
        Observable.create(e->{
            List<StandingEntity> standingPositions = new ArrayList<>();
            for (int index = 0; index < pictureMatrixBitmapList.size(); index++) {
                standingPositions.addAll(pictureMatrixBitmapList.get(index).standingPositionList);
            }
            Collections.sort(standingPositions, (multItem, t1) -> {
                return Long.compare(multItem.getStandingPositionCreateTime(), t1.getStandingPositionCreateTime());

            });
            if (standingPositions.size()>0){
                e.onNext(standingPositions.get(standingPositions.size()-1).getUserSetViewId());
            }else {
                e.onNext(0);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(mRootView.life())
        .subscribe(o->{
            mRootView.getLastAddNum((int) o);
        },throwable -> {
            throwable.printStackTrace();
            KLog.e(throwable);
        });
    }
    /**
     * True if any fls row of the standing still has upDataInfoOk false; a standing with no fls
     * rows returns false.
     */
    public boolean  isStandFlsUploading(String standUUId){
        List<FlsEntity> flsEntityList = mFaroFlsDao.findFlsByStandUUID(standUUId);
        boolean isStandFlsUploading = false;
        for (FlsEntity flsEntity:flsEntityList){
            if (!flsEntity.getUpDataInfoOk()){
                isStandFlsUploading = true;
                break;
            }
        }
        return isStandFlsUploading;
    }
    /**
     * A local-only standing is deleted outright; any other standing is kept and flagged as locally
     * deleted. Attached data is then removed and the view is told to drop the point. If no row
     * matches the UUID, nothing happens and no message is shown.
     */
    public void deleteStandingPosition(int position,long fileNameListPosition,String standingPositionUUID) {
        List<StandingEntity> standingPositions = mStandingsDao.getStandingsByStandUUIDId(standingPositionUUID);
        KLog.e("StandingEntity:" + standingPositions.size());
        if (standingPositions.size() > 0) {
            if (standingPositions.get(0).getIsLocalOnly()) {
                mStandingsDao.deleteStandByUUID(standingPositions.get(0).getStandingPositionUUID());
            } else {
                StandingEntity standingEntity = standingPositions.get(0);
                standingEntity.setIsLocaDelete(true);
                mStandingsDao.updateStandingEntity(standingEntity);
            }
            deleteDatas(standingPositionUUID);
            mRootView.showMessage(mApplication.getString(R.string.delete_ok));
            mRootView.hideLoading();
            mRootView.deleteStand(position, fileNameListPosition);
        }
    }

    /**
     * A theta image file is deleted only when its original file name is referenced by exactly one
     * row, this one, so an image shared by other rows stays on disk. The theta, faro, camera, faro
     * file-download and fls rows of the standing are then removed.
     */
    private void deleteDatas(String standingPositionUUID) {
        KLog.e("delete:"+standingPositionUUID);
        //theta
        List<ImageRow> allThetaList = mThetaDao.findLocationAllByUUID(standingPositionUUID);
        for (ImageRow row : allThetaList) {
            List<ImageRow> relateFile = mThetaDao.getThetasByName(row.getOriginalFileName());
            if (relateFile.size() == 1) {
                // The file is found by the row's file name under the project's thetas folder,
                // while the sharing check above matched on the original file name.
                File rimage = new File(GetFileImg.PROJECT_PATH + projectName + "/thetas/" + row.getFileName());
                rimage.delete();
            }
        }
        mThetaDao.deleteAllThetaByUUId(standingPositionUUID);
        //delete faro
        mFaroDao.deleteFaroByUUID(standingPositionUUID);

        //delete camera
        mCameraDao.deleteCameraByUUID(standingPositionUUID);
        //delete faro file down
        mFaroFileDownDao.deleteFaileByUUid(standingPositionUUID);
        //fls
        mFaroFlsDao.deleteFls(standingPositionUUID);

    }

    /**
     * Keeps a UUID the caller already set and assigns a fresh one otherwise. It stamps the
     * project, the signed-in user and the current time, then marks the row local-only before
     * inserting. After adding the point to the view it posts an AutoUpPicEvent on the default
     * EventBus.
     */
    public void addLocalStandingEntity(StandingEntity addStandingEntity) {
        String standUUID = getUUID();
        if (addStandingEntity.getStandingPositionUUID() == null) {
            addStandingEntity.setStandingPositionUUID(standUUID);
        }
        addStandingEntity.setProjectName(projectName);
        addStandingEntity.setProjectId(projectId);
        addStandingEntity.setUploaderId(mConstant.userId);
        addStandingEntity.setUploaderName(mConstant.userName);
        addStandingEntity.setStandingPositionCreateTime(System.currentTimeMillis());
        addStandingEntity.setIsLocalOnly(true);
        mStandingsDao.insertStand(addStandingEntity);

        StandingPosition standingPosition = new StandingPosition();
        standingPosition.standingPositionCreateTime = addStandingEntity.getStandingPositionCreateTime();
        standingPosition.standingPositionUUID = standUUID;
        standingPosition.floorPlanPictureId = addStandingEntity.getFloorPlanPictureId();
        standingPosition.picX = addStandingEntity.getPicX();
        standingPosition.picY = addStandingEntity.getPicY();
        standingPosition.pointX = addStandingEntity.getPointX();
        standingPosition.pointY = addStandingEntity.getPointY();
        standingPosition.projectName = addStandingEntity.getProjectName();
        standingPosition.uploaderId = addStandingEntity.getUploaderId();
        standingPosition.uploaderName = addStandingEntity.getUploaderName();
        mRootView.addPointView(addStandingEntity);
        EventBus.getDefault().post(new AutoUpPicEvent(10));


    }

    /**
     * A random UUID is 36 characters with four hyphens, so the result is 32 hexadecimal
     * characters.
     */
    public String getUUID() {
        // UUID 去掉-
        String uuid = UUID.randomUUID().toString();
        String newStr = uuid.replaceAll("-", "");
        return newStr;
    }

    /**
     * Must run before any load or album call, since those read all four fields.
     */
    public void setExtraParam(long floorPlanPictureId, String projectName,long projectId,String pictureType) {
        this.floorPlanPictureId = floorPlanPictureId;
        this.projectName = projectName;
        this.projectId = projectId;
        this.pictureType = pictureType;
    }

    /**
     * Sets localChange before saving, which changeSetLocal below does not; both then report
     * success to the view.
     */
    public void updateStandingPosition(StandingEntity updateItem) {
        updateItem.setLocalChange(true);
        mStandingsDao.updateStandingEntity(updateItem);
        mRootView.updateStandingPositionSuccess();
    }

    public void changeSetLocal(StandingEntity updateItem) {
        mStandingsDao.updateStandingEntity(updateItem);
        mRootView.updateStandingPositionSuccess();
    }
    /**
     * The first successful call builds the picker on an IO thread and caches it. Later calls show
     * the cached frameLayout without rereading the database. The list leaves out the current
     * picture and, when the current picture is complete, every picture already placed in its
     * composite.
     */
    public void getAlbumPicList() {
        if (loadFinish) {
            mRootView.showAlbumPictureList(frameLayout);
        } else {
            GetFileImg.creatFile(projectName,"album");
            Observable.create(e -> {
                frameLayout = (FrameLayout)LayoutInflater.from(mApplication).inflate(R.layout.view_picture_scroll, null);
                LinearLayout linearLayout = frameLayout.findViewById(R.id.ll_container);
                List<FloorPlanPicture> picList = dbService.getAlbumPicturesByProjectId(projectId);
                FloorPlanPicture floorPlanPicture = dbService.getFloorPlanPictureListByFloorId(floorPlanPictureId);
                List<PictureMatrix> pictureMatrixListByCompositePictureId = new ArrayList<>();
                // Matrix rows are read only for a complete picture; otherwise the list stays empty
                // and only the current picture is filtered out.
                if (floorPlanPicture.complete){
                    pictureMatrixListByCompositePictureId.addAll( dbService.getPictureMatrixListByCompositePictureId(floorPlanPictureId));
                }
                for (FloorPlanPicture picPlanPicture : picList) {
                    KLog.e(picPlanPicture.getOriginalFileName()+"  "+picPlanPicture.complete+"  "+picPlanPicture.pictureMatrixList);
                    // Example: showing complete composite 10 with children 3 and 4 hides album
                    // pictures 10, 3 and 4 and lists the rest.
                    boolean isDelete = picPlanPicture.floorPlanPictureId == floorPlanPictureId;
                    if (floorPlanPicture.complete){
                        for (PictureMatrix pictureMatrix:pictureMatrixListByCompositePictureId){
                            if (picPlanPicture.floorPlanPictureId.longValue() == pictureMatrix.floorPlanPictureId.longValue()){
                                isDelete = true;
                            }
                        }
                    }
                    if (isDelete) {
                        continue;
                    }
                    FrameLayout picView = (FrameLayout) LayoutInflater.from(mApplication).inflate(R.layout.view_picture_check, null);
                    ImageView imageView = picView.findViewById(R.id.iv_pic);
                    CheckBox cb_check = picView.findViewById(R.id.cb_check);
                    TextView tv_pic_name = picView.findViewById(R.id.tv_pic_name);
                    tv_pic_name.setText(picPlanPicture.originalFileName);
                    cb_check.setVisibility(View.GONE);
                    // Raw ints in LayoutParams are pixels: a 250 by 250 image with 40 margins
                    // inside a 300 by 300 cell.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(250, 250);
                    layoutParams.setMargins(40, 40, 40, 40);
                    // setElevation exists only from API 21, so older devices show the image
                    // without it.
                    if (Build.VERSION.SDK_INT >= 21)
                        imageView.setElevation(25);
                    imageView.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(300, 300);
                    viewLayoutParams.setMargins(40, 20, 40, 20);
                    picView.setLayoutParams(viewLayoutParams);
                    linearLayout.setPadding(20, 20, 20, 20);
                    linearLayout.addView(picView);
                    // The tag holds the FloorPlanPicture, so code that reads a thumbnail's tag
                    // gets the picture it shows.
                    picView.setTag(picPlanPicture);
                }
                e.onNext(frameLayout);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mRootView.life())
                    .subscribe(o -> {
                        loadFinish = true;
                        mRootView.showAlbumPictureList((FrameLayout) o);
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }

    }
}
