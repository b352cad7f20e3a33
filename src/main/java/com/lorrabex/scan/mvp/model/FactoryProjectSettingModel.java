/*
 * Empty Model for the factory project settings screen; it only hands the injected
 * IRepositoryManager to BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.FactoryProjectSettingContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 工厂项目设置界面
 * </pre>
 */
@ActivityScope
public class FactoryProjectSettingModel extends BaseModel implements FactoryProjectSettingContract.Model {

    @Inject
    public FactoryProjectSettingModel(IRepositoryManager repositoryManager) {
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
