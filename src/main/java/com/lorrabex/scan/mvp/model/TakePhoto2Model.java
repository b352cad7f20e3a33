/*
 * Empty model for taking panorama photos that only passes the injected repository manager to
 * BaseModel, one instance per activity scope, and adds no data access.
 */
package com.lorrabex.scan.mvp.model;

import com.lorrabex.scan.mvp.contract.TakePhoto2Contract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

/**
 * <pre>
 *     desc   : 拍摄全景照片
 * </pre>
 */
@ActivityScope
public class TakePhoto2Model extends BaseModel implements TakePhoto2Contract.Model {

    @Inject
    public TakePhoto2Model(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
