/*
 * Fills a card gallery with the theta photos of one standing position. Rows from the local
 * database are shown first, then the server's record of the position is fetched, kept, and handed
 * to the view. refreshData later merges that stored response into the same list the CardAdapter
 * was built with and writes the result back to the database. Calls need an order: both setters
 * before initAdapter, initAdapter before any list update, and a successful getLocalThetaData
 * before refreshData.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.jalnevo.bean.ImageRow;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.lorrabex.scan.R;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.contract.StandingPositionDetailContract;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 站点详情：站点的 theta 照片(本地的和服务器上的)放进卡片画廊
 */
@ActivityScope
public class StandingPositionDetailPresenter extends BasePresenter<IModel, StandingPositionDetailContract.View> implements CardAdapter.ImgListener {
    private Application mApplication;
    private ImageLoader mImageLoader;
    private ScanApi mScanApi;
    private ThetaDao mThetaDao = new ThetaDao();
    private Activity mActivity;
    private CardAdapter mCardAdapter;
    /**
     * Shared with mCardAdapter from initAdapter onward; every change to it here is followed by a
     * notify call on that adapter.
     */
    private List<ImageRow> thetaImgs = new ArrayList<>();
    private StandThetaResponse mStandResponse;
    private String standingPositionUUID;
    private String projectName;

    @Inject
    public StandingPositionDetailPresenter(StandingPositionDetailContract.View rootView, Application application,
                                           ImageLoader imageLoader, ScanApi scanApi) {
        super(rootView);
        mApplication = application;
        mImageLoader = imageLoader;
        mScanApi = scanApi;
    }

    public void setStandingPositionInfo(String standingPositionUUID, long floorPlanPictureId, String projectName, long projectId, long locationId) {
        // 图纸、工程和站点 id 在服务器返回的照片里已有
        this.standingPositionUUID = standingPositionUUID;
        this.projectName = projectName;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void initAdapter() {
        // projectName and mActivity are read here, so setStandingPositionInfo and setActivity must
        // have run first.
        mCardAdapter = new CardAdapter(mApplication, thetaImgs, mImageLoader, projectName, this);
        mCardAdapter.setActivity(mActivity);
        mRootView.setAdapter(mCardAdapter);
    }

    public void addThumb(ImageRow imageRow) {
        thetaImgs.add(imageRow);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * 最后一张(正在从相机取的)的进度
     */
    public void notifyDatas() {
        // The non-null payload asks RecyclerView for a partial rebind of the last card instead of
        // a full redraw; the list must hold at least one row.
        mCardAdapter.notifyItemChanged(thetaImgs.size() - 1, "payload");
    }

    /**
     * 先显示本地数据库里的照片(并通知自动上传)，再向服务器取站点上已上传的照片
     */
    public void getLocalThetaData() {
        mRootView.showDialog(mApplication.getString(R.string.detail_loading));
        addDispose(Observable.fromCallable(() -> mThetaDao.findLocationAllByUUID(standingPositionUUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(rows -> {
                    // The local rows replace the whole list on the main thread before the server
                    // request starts, so they stay visible even if that request fails.
                    thetaImgs.clear();
                    thetaImgs.addAll(rows);
                    mCardAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new AutoUpPicEvent(10));
                })
                .observeOn(Schedulers.io())
                .flatMap(rows -> mScanApi.getStandingPositionByUUID(standingPositionUUID).toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mRootView.dismissDialog();
                    mStandResponse = response;
                    mRootView.getAllStandData(response);
                }, throwable -> {
                    KLog.e(throwable);
                    mRootView.dismissDialog();
                    throwableStr(mApplication, throwable);
                }));
    }

    /**
     * 服务器上的照片替换本地已上传的，存进数据库
     */
    public void refreshData() {
        // Nothing is merged when the stored response has no data or no theta list.
        if (mStandResponse.getData() == null || mStandResponse.getData().getThetaInfos() == null) {
            return;
        }
        // Rows already marked uploaded are dropped so the server's versions replace them, while
        // rows not yet uploaded stay; e.g. local [A pending, B uploaded] with server [B, C] yields
        // [A, B, C].
        Iterator<ImageRow> rows = thetaImgs.iterator();
        while (rows.hasNext()) {
            if (rows.next().isUpload()) {
                rows.remove();
            }
        }
        for (ImageRow row : mStandResponse.getData().getThetaInfos()) {
            // Each server row is flagged as uploaded and OSS-updated and given this position's
            // UUID and project name, so it matches local rows both in the list and in the
            // database.
            row.setUpload(true);
            row.setIsOssUpdate(true);
            row.setStandingPositionUUID(standingPositionUUID);
            row.setProjectName(projectName);
            thetaImgs.add(row);
        }
        mCardAdapter.notifyDataSetChanged();
        // The database mirrors the list: uploaded rows for this UUID are deleted, then the server
        // rows, now carrying the flags set above, are saved.
        mThetaDao.deleteAllUploadedThetaByUUID(standingPositionUUID);
        mThetaDao.saveThetas(mStandResponse.getData().getThetaInfos());
    }

    @Override
    public void imgItemClick(ImageRow row, View view, int position) {
    }

    @Override
    public void imgItemLongClick(ImageRow row, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCardAdapter != null) {
            // mCardAdapter is null if initAdapter never ran, hence the check before stopGet.
            mCardAdapter.stopGet();
        }
    }
}
