/*
 * Empty Model for the factory operation screen; it only hands the injected IRepositoryManager to
 * BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.FactoryOperationContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 工厂施工操作界面
 * </pre>
 */
@ActivityScope
public class FactoryOperationModel extends BaseModel implements FactoryOperationContract.Model {

    @Inject
    public FactoryOperationModel(IRepositoryManager repositoryManager) {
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
