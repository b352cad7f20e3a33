/*
 * Empty model for editing work tags that passes the injected repository manager to BaseModel and
 * only defers to BaseModel in onDestroy, so all cleanup stays in the base class.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.ProjectEditTagsContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 编辑作品标签
 * </pre>
 */
@ActivityScope
public class ProjectEditTagsModel extends BaseModel implements ProjectEditTagsContract.Model {

    @Inject
    public ProjectEditTagsModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
