/*
 * Empty model for the rental information screen that forwards the injected repository manager to
 * BaseModel and only defers to BaseModel in onDestroy, adding no data access.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.RentingHouseContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 智能租房信息
 * </pre>
 */
@ActivityScope
public class RentingHouseModel extends BaseModel implements RentingHouseContract.Model {

    @Inject
    public RentingHouseModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
