/*
 * Reads and writes the second-hand listing details of one works item, keyed by its uid, by calling
 * ScanApi directly rather than going through the Model. Each call subscribes on the io scheduler,
 * switches back to the main thread, and is registered with addDispose so the presenter holds the
 * subscription. Both calls treat a response code of 0 as success and otherwise show the server's
 * message. Any error is logged and then passed to throwableStr.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.SecondHandHouseContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * 取得和保存一个模型的二手房信息
 */
@ActivityScope
public class SecondHandHousePresenter extends BasePresenter<SecondHandHouseContract.Model, SecondHandHouseContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    /**
     * Both requests below are sent through this API instead of through mModel.
     */
    private ScanApi mScanApi;

    @Inject
    public SecondHandHousePresenter(SecondHandHouseContract.Model model, SecondHandHouseContract.View rootView, RxErrorHandler handler,
        Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
    }

    //取得二手房信息
    public void getSecondHandDetail(long worksUid) {
        addDispose(mScanApi.getSecondHandDetail(worksUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // With code 0 but no data the view receives nothing, so it keeps whatever it
                    // showed before.
                    if (response.data != null)
                        mRootView.getSecondHandDetailRet(response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //设置二手房信息
    public void setSecondHandDetail(long worksUid, float totalPrice, float area, int roomNum, int hallNum, int bathroomNum, String orientation,
        String renovation, Integer floor, String propertyRight, String propertyType, Integer propertyAge) {
        // floor and propertyAge are boxed Integers and may be null; they are forwarded exactly as
        // given, next to the primitive values.
        addDispose(mScanApi.setSecondHandDetail(worksUid, totalPrice, area, roomNum, hallNum, bathroomNum, orientation, renovation, floor,
            propertyRight, propertyType, propertyAge)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // Success carries no payload; the view is only told that the save went
                    // through.
                    mRootView.setSecondHandDetailRet();
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the presenter stops referencing the application and
        // these helpers once the screen is gone.
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

}
