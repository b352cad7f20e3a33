/*
 * Empty Model for the plan operation screen; it only hands the injected IRepositoryManager to
 * BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.PlanOperationContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 图纸施工操作界面
 * </pre>
 */
@ActivityScope
public class PlanOperationModel extends BaseModel implements PlanOperationContract.Model {

    @Inject
    public PlanOperationModel(IRepositoryManager repositoryManager) {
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
