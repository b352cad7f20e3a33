/*
 * Empty model for the custom address editing screen that only hands the injected repository
 * manager to BaseModel, one instance per activity scope, and adds no data access of its own.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressCusContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 自定义编辑地址
 * </pre>
 */
@ActivityScope
public class ProjectEditAddressCusModel extends BaseModel implements ProjectEditAddressCusContract.Model {

    @Inject
    public ProjectEditAddressCusModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
