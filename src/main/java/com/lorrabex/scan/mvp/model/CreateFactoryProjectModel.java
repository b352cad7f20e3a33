/*
 * Empty Model for creating a factory project; it only hands the injected IRepositoryManager to
 * BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.CreateFactoryProjectContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 创建工厂项目
 * </pre>
 */
@ActivityScope
public class CreateFactoryProjectModel extends BaseModel implements CreateFactoryProjectContract.Model {

    @Inject
    public CreateFactoryProjectModel(IRepositoryManager repositoryManager) {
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
