/*
 * Empty model for second-hand house information that passes the injected repository manager to
 * BaseModel and only defers to BaseModel in onDestroy, adding no data access.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.SecondHandHouseContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 二手房信息
 * </pre>
 */
@ActivityScope
public class SecondHandHouseModel extends BaseModel implements SecondHandHouseContract.Model {

    @Inject
    public SecondHandHouseModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
