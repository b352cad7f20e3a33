/*
 * Empty model for the panorama web page that only forwards the injected repository manager to
 * BaseModel, one instance per activity scope, with nothing else.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.WebViewContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 全景网页
 * </pre>
 */
@ActivityScope
public class WebViewModel extends BaseModel implements WebViewContract.Model {

    @Inject
    public WebViewModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
