/*
 * Empty Model for creating a project; its constructor passes the repository manager to BaseModel.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.CreateProjectContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

@ActivityScope
public class CreateProjectModel extends BaseModel implements CreateProjectContract.Model {

    /**
     * Dagger supplies the repository manager through this constructor, within the activity scope.
     */
    @Inject
    public CreateProjectModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
