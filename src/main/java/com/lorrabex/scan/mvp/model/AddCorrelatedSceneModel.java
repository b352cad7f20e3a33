/*
 * Empty Model for adding a related scene; it only hands the injected IRepositoryManager to
 * BaseModel and declares no data methods.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.AddCorrelatedSceneContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 添加关联场景
 * </pre>
 */
@ActivityScope
public class AddCorrelatedSceneModel extends BaseModel implements AddCorrelatedSceneContract.Model {

    @Inject
    public AddCorrelatedSceneModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    /**
     * Overrides onDestroy only to call BaseModel's version.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
