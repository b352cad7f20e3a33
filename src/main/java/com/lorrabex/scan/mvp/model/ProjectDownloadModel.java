/*
 * Supplies pages of remote projects by passing each query directly to ScanApi. The Flowable comes
 * back unchanged, so threading, retries and error handling fall to the subscriber. Gson and
 * Application are held only until onDestroy clears them.
 */
package com.lorrabex.scan.mvp.model;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.ProjectDownloadContract;
import com.lorrabex.scan.mvp.model.entity.Pagelist;
import com.lorrabex.scan.mvp.model.entity.RemoteProjectBean;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.google.gson.Gson;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import io.reactivex.Flowable;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 项目下载模块
 * </pre>
 */
@ActivityScope
public class ProjectDownloadModel extends BaseModel implements ProjectDownloadContract.Model {

    private Gson mGson;
    private Application mApplication;
    private ScanApi mScanApi;

    /**
     * Dagger supplies all four arguments, and the repository manager goes to BaseModel.
     */
    @Inject
    public ProjectDownloadModel(IRepositoryManager repositoryManager, Gson gson,
                                Application application, ScanApi scanApi) {
        super(repositoryManager);
        this.mGson = gson;
        this.mApplication = application;
        this.mScanApi = scanApi;
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, then the held Gson and Application are set to null.
        super.onDestroy();
        this.mGson = null;
        this.mApplication = null;
    }

    @Override
    public Flowable<NetResponse<Pagelist<RemoteProjectBean>>> getRemoteProjects(String paramName, int pageNum, int pageSize) {
        // The name filter, page number and page size are forwarded as given, and no range check is
        // done here.
        return mScanApi.getRemoteProjects(paramName, pageNum, pageSize);
    }
}
