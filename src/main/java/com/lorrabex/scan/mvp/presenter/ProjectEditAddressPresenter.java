/*
 * An activity-scoped presenter whose constructor only forwards the injected model and view to
 * BasePresenter; it defines no requests and keeps no state.
 */
package com.lorrabex.scan.mvp.presenter;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;

import javax.inject.Inject;

/**
 * 选择项目地址：定位与POI搜索都在界面里完成
 */
@ActivityScope
public class ProjectEditAddressPresenter extends BasePresenter<ProjectEditAddressContract.Model, ProjectEditAddressContract.View> {

    @Inject
    public ProjectEditAddressPresenter(ProjectEditAddressContract.Model model, ProjectEditAddressContract.View rootView) {
        super(model, rootView);
    }
}
