/*
 * Reads and updates the details of one rental house through ScanApi for the RentingHouse view.
 * getRentingDetail fetches by house id and passes any non-null data to the view. setRentingDetail
 * sends the edited fields and only signals completion. Both calls subscribe on the IO scheduler,
 * deliver on the main thread, treat code 0 as success and show the server message otherwise. Both
 * route transport errors to logging and throwableStr.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.RentingHouseContract;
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

@ActivityScope
public class RentingHousePresenter extends BasePresenter<RentingHouseContract.Model, RentingHouseContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;

    /**
     * Dagger calls this through RentingHousePresenter_Factory. The model and view go to
     * BasePresenter, and the rest are stored for the request methods and cleanup.
     */
    @Inject
    public RentingHousePresenter(RentingHouseContract.Model model, RentingHouseContract.View rootView, RxErrorHandler handler,
        Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
    }

    public void getRentingDetail(long houseId) {
        addDispose(mScanApi.getRentingDetail(houseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // When the code is 0 but the data is null, the view is not called at all, not
                    // even with a message.
                    if (response.data != null)
                        mRootView.getRentingDetailRet(response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //setRentingDetail
    public void setRentingDetail(long houseId, float area, String name, int type, int floor, int height, String descrip, String address) {
        // All eight values are forwarded by position, so their order must match the ScanApi
        // method: id, area, name, type, floor, height, description, address.
        addDispose(mScanApi.setRentingDetail(houseId, area, name, type, floor, height, descrip, address)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // Nothing is read from a successful response body; the view is only told that
                    // the save went through.
                    mRootView.setRentingDetailRet();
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
        // The base class cleans up before the framework references held here are dropped.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

}
