/*
 * Empty Model for the plan label screen; it only hands the injected IRepositoryManager to
 * BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.PlanLabelOperationContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 平面图项目的标签管理界面
 * </pre>
 */
@ActivityScope
public class PlanLabelOperationModel extends BaseModel implements PlanLabelOperationContract.Model {

    @Inject
    public PlanLabelOperationModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    /**
     * Overrides onDestroy only to call BaseModel's version; nothing of its own is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
