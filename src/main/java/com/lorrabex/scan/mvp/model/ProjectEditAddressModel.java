/*
 * Empty model for choosing a project address that only passes the injected repository manager to
 * BaseModel, one instance per activity scope, and defines no data access.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 选择项目地址
 * </pre>
 */
@ActivityScope
public class ProjectEditAddressModel extends BaseModel implements ProjectEditAddressContract.Model {

    @Inject
    public ProjectEditAddressModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
