/*
 * Empty model for a model's related scenes that passes the injected repository manager to
 * BaseModel and only defers to BaseModel in onDestroy, without fetching or storing data itself.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.SceneCorrelationContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 模型的关联场景
 * </pre>
 */
@ActivityScope
public class SceneCorrelationModel extends BaseModel implements SceneCorrelationContract.Model {

    @Inject
    public SceneCorrelationModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
