/*
 * Loads tag categories and the tags in one category from ScanApi, saves a chosen tag string for a
 * model, and reports each result to the ProjectEditTags view. Every request runs on the IO
 * scheduler and delivers its result on the Android main thread. Each subscription is registered
 * through addDispose. A response code of 0 counts as success, and any other code shows the server
 * message to the user. Transport errors are logged and then handed to throwableStr along with the
 * application.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.ProjectEditTagsContract;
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
public class ProjectEditTagsPresenter extends BasePresenter<ProjectEditTagsContract.Model, ProjectEditTagsContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;

    /**
     * Dagger calls this through ProjectEditTagsPresenter_Factory. The model and view go to
     * BasePresenter, and the other dependencies are kept in fields for the request methods.
     */
    @Inject
    public ProjectEditTagsPresenter(ProjectEditTagsContract.Model model, ProjectEditTagsContract.View rootView, RxErrorHandler handler,
        Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first, then the injected framework references are dropped.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

    //获取所有标签集合
    public void getCategories() {
        addDispose(mScanApi.getCategories()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // When the code is 0 but the data is null, nothing is called on the view, so
                    // it gets neither a result nor a message.
                    if (response.data != null)
                        mRootView.getCategoriesRet(response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                // The throwable is logged with its stack first, then passed to throwableStr, which
                // receives the application as context.
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    //getTagsByCategory
    public void getTagsByCategory(String category) {
        addDispose(mScanApi.getTagsByCategory(category)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // The requested category is passed back with the tags, so the view knows which
                    // category the returned list belongs to.
                    if (response.data != null)
                        mRootView.getTagsByCategoryRet(category, response.data);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }


    //编辑选中标签保存
    public void saveTags(long modelUid, String tags) {
        // The tags argument is sent exactly as given; this method does no splitting or validation.
        addDispose(mScanApi.saveTags(modelUid, tags)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response.code == 0) {
                    // saveTagsRet takes no arguments, so success is signalled by the code alone,
                    // whatever the body holds.
                    mRootView.saveTagsRet();
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

}
