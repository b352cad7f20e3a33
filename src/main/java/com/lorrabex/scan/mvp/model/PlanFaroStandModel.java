/*
 * Empty Model for the PlanFaroStand screen; its constructor passes the repository manager to
 * BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;
import com.lorrabex.scan.mvp.contract.PlanFaroStandContract;

import javax.inject.Inject;

@ActivityScope
public class PlanFaroStandModel extends BaseModel implements PlanFaroStandContract.Model {

    @Inject
    public PlanFaroStandModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
