/*
 * Empty model for the new site screen that only hands the injected repository manager to
 * BaseModel, one instance per activity scope, with no members of its own.
 */
package com.lorrabex.scan.mvp.model;

import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;
import com.lorrabex.scan.mvp.contract.SiteNewContract;

import javax.inject.Inject;

@ActivityScope
public class SiteNewModel extends BaseModel implements SiteNewContract.Model {

    @Inject
    public SiteNewModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
