/*
 * Manages links between models and scenes for the SceneCorrelation view. It lists a model's
 * scenes, deletes or updates one link, and pushes rank changes for many links at once. Single
 * requests share one pattern: run on the IO scheduler, observe on the main thread, treat code 0 as
 * success and otherwise show the server message, and send transport errors to throwableStr. The
 * position arguments never reach the server. They are echoed back to the view so it can change the
 * matching row. updateModelScenesRank is the only method that merges several requests into one
 * stream.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;
import android.util.SparseBooleanArray;

import com.lorrabex.scan.mvp.contract.SceneCorrelationContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

@ActivityScope
public class SceneCorrelationPresenter extends BasePresenter<SceneCorrelationContract.Model, SceneCorrelationContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;

    /**
     * Dagger calls this through SceneCorrelationPresenter_Factory. The model and view go to
     * BasePresenter, and the rest are stored in fields.
     */
    @Inject
    public SceneCorrelationPresenter(SceneCorrelationContract.Model model, SceneCorrelationContract.View rootView, RxErrorHandler handler,
        Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
    }

    //获取所有模型关联集合
    public void getModelScenes(long modelUid) {
        addDispose(mScanApi.getModelScenes(modelUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // Unlike the other success paths, the data is passed on without a null check,
                    // so the view must accept null here.
                    mRootView.getModelScenesRet(response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //模型场景关联删除
    public void deleteModelScene(int position, long fromUid, long toUid) {
        // Only the two uids identify the link to delete. The position is captured just for the
        // view callback.
        addDispose(mScanApi.deleteModelScene(fromUid, toUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    mRootView.deleteModelSceneRet(position);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //设置和移动模型和所在场景
    public void updateModelScene(int position, long fromUid, long toUid, String remark, Integer rank) {
        // remark and rank are sent as given, null included. The rank update below calls the same
        // API with a null remark.
        addDispose(mScanApi.updateModelScene(fromUid, toUid, remark, rank)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                // Loading is hidden first on both the success and error paths. The indicator
                // therefore clears whatever the outcome, even for a success with null data.
                mRootView.hideLoading();
                if (response.code == 0) {
                    if (response.data != null)
                        mRootView.updateModelSceneRet(position, response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                mRootView.hideLoading();
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //模型场景关联排序
    public void updateModelScenesRank(List<SceneBean> mScenes, SparseBooleanArray booleans) {
        // Keys of booleans are indices into mScenes, and only entries whose value is true are
        // sent. For example, keys 2→true, 5→false, 7→true give two updates, for mScenes[2] and
        // mScenes[7]. Each update uses that scene's master uid as from, its slave uid as to, and
        // its current rank. A key outside mScenes makes get throw before any request is made.
        List<Flowable<NetResponse<SceneBean>>> observables = new ArrayList<>();
        for (int i = 0; i < booleans.size(); i++) {
            if (booleans.valueAt(i)) {
                int index = booleans.keyAt(i);
                observables.add(mScanApi.updateModelScene(mScenes.get(index).getMasterModelUid(), mScenes.get(index).getSlaveModelUid(), null,
                    mScenes.get(index).getRank()));
            }
        }
        // With no flagged entries, nothing is sent and updateModelScenesRankRet is never called.
        // The merged requests run concurrently. A response with a non-zero code is raised as an
        // error, so completion is reported only when every update was accepted.
        if (observables.size() > 0)
            addDispose(Flowable.mergeArray(observables.toArray(new Flowable[0]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The array is raw, so items arrive untyped and are cast back to NetResponse.
                    // Throwing from this consumer cancels the rest of the merged stream and routes
                    // the exception to the error consumer.
                    NetResponse<?> response = (NetResponse<?>) o;
                    if (response.code != 0)
                        throw new IllegalStateException(response.getMsg());
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Receives both transport failures and the IllegalStateException raised
                        // for a rejected update. That exception's message is the server's message.
                        throwableStr(mApplication, throwable);
                    }
                }, () -> mRootView.updateModelScenesRankRet()));
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs before the injected framework references are released.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

}
