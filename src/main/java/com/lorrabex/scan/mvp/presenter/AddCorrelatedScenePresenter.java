/*
 * Presenter that loads a model's preset scenes and submits a new scene through ScanApi, then
 * passes the results to the view. Both calls run the request on the IO scheduler and deliver on
 * the main thread. Each subscription is registered through addDispose, which ties it to the
 * presenter's lifetime. A response code of 0 sends the data to the matching view callback. Any
 * other code shows the server's message instead. A thrown error goes to throwableStr with the
 * application context.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.AddCorrelatedSceneContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

@ActivityScope
public class AddCorrelatedScenePresenter extends BasePresenter<AddCorrelatedSceneContract.Model, AddCorrelatedSceneContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;

    @Inject
    public AddCorrelatedScenePresenter(AddCorrelatedSceneContract.Model model, AddCorrelatedSceneContract.View rootView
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
    }

    /**
     * Requests the preset scenes for modelId. On code 0, response.data is passed unchanged to
     * getModelPreScenesRet. Otherwise only the message is shown, and the result callback never
     * fires.
     */
    public void getModelPreScenes(long modelId) {
        addDispose(mScanApi.getModelPreScenes(modelId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0) {
                        mRootView.getModelPreScenesRet(response.data);
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, e -> {
                    // On a network or parsing failure the view gets no result callback; all error
                    // reporting is left to throwableStr.
                    throwableStr(mApplication, e);
                }));
    }

    /**
     * Sends sceneBean as given and dispatches the reply the same way as getModelPreScenes, but to
     * addModelSceneRet.
     */
    public void addModelScene(SceneBean sceneBean) {
        addDispose(mScanApi.addModelScene(sceneBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0) {
                        mRootView.addModelSceneRet(response.data);
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, e -> {
                    throwableStr(mApplication, e);
                }));
    }

    /**
     * The base teardown runs first; the injected collaborators held here are released afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }
}
