/*
 * Empty Model for the standing position control screen; its constructor passes the repository
 * manager to BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;
import com.lorrabex.scan.mvp.contract.LocationControlContract;

import javax.inject.Inject;

@ActivityScope
public class LocationControlModel extends BaseModel implements LocationControlContract.Model {

    @Inject
    public LocationControlModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
