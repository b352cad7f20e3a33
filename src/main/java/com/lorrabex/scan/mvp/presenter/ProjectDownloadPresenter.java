/*
 * Loads one page of remote projects at a time through the Model and hands the list and a last-page
 * flag to the view. Each request runs on the io scheduler and its result comes back on the main
 * thread. The view can also pass in its own subscriptions, which are then held together with the
 * presenter's.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.ProjectDownloadContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * 项目下载：分页获取云端项目列表。项目同步本身在界面里完成,这里只替它管理订阅。
 */
@ActivityScope
public class ProjectDownloadPresenter extends BasePresenter<ProjectDownloadContract.Model, ProjectDownloadContract.View> {
    private Application mApplication;

    @Inject
    public ProjectDownloadPresenter(ProjectDownloadContract.Model model, ProjectDownloadContract.View rootView, Application application) {
        super(model, rootView);
        this.mApplication = application;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mApplication = null;
    }

    //获取云端项目列表
    public void getRemoteProjects(String keyword, int page, int pageSize) {
        addDispose(mModel.getRemoteProjects(keyword, page, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                // A code of 0 counts as success, but a successful response with null data updates
                // nothing; any other code shows the server's message.
                if (response.code == 0) {
                    if (response.data != null)
                        mRootView.setRemoteProjects(response.data.list, response.data.isLastPage);
                } else {
                    mRootView.showMessage(response.getMsg());
                }
            }, throwable -> {
                // Errors are logged first and then given to throwableStr together with the
                // application.
                KLog.e(throwable);
                throwableStr(mApplication, throwable);
            }));
    }

    /**
     * 界面的同步订阅随presenter一起释放
     */
    public void addToDispose(Disposable disposable) {
        addDispose(disposable);
    }
}
