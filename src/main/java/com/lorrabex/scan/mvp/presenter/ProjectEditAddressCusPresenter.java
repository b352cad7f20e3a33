/*
 * Carries no logic of its own: the constructor forwards the injected model and view to
 * BasePresenter, and no request, state or extra method is added here.
 */
package com.lorrabex.scan.mvp.presenter;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressCusContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;

import javax.inject.Inject;

/**
 * 自定义编辑地址：只在界面里修改文字
 */
@ActivityScope
public class ProjectEditAddressCusPresenter extends BasePresenter<ProjectEditAddressCusContract.Model, ProjectEditAddressCusContract.View> {

    @Inject
    public ProjectEditAddressCusPresenter(ProjectEditAddressCusContract.Model model, ProjectEditAddressCusContract.View rootView) {
        super(model, rootView);
    }
}
