/*
 * Empty Model for picture selection; its constructor passes the injected repository manager to
 * BaseModel, within the activity scope.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.PictureSelectorContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 图片选择
 * </pre>
 */
@ActivityScope
public class PictureSelectorModel extends BaseModel implements PictureSelectorContract.Model {

    @Inject
    public PictureSelectorModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
