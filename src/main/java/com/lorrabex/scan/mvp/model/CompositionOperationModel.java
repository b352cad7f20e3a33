/*
 * Empty Model for the composition operation screen; it only hands the injected IRepositoryManager
 * to BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.CompositionOperationContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 合成施工操作界面
 * </pre>
 */
@ActivityScope
public class CompositionOperationModel extends BaseModel implements CompositionOperationContract.Model {

    @Inject
    public CompositionOperationModel(IRepositoryManager repositoryManager) {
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
