/*
 * Empty Model for the THETA page; its constructor passes the repository manager to BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;
import com.lorrabex.scan.mvp.contract.LocThetaContract;

import javax.inject.Inject;

@ActivityScope
public class LocThetaModel extends BaseModel implements LocThetaContract.Model {

    @Inject
    public LocThetaModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
