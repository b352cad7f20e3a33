/*
 * Activity-scoped model for the album screen with no methods of its own; Dagger builds it through
 * the injected constructor, and ThetaMModule exposes it as the contract's Model.
 */
package com.jalnevo.mvp.model;

import com.jalnevo.mvp.contract.ThetaMContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.mvp.BaseModel;

import javax.inject.Inject;

@ActivityScope
public class ThetaMModel extends BaseModel implements ThetaMContract.Model {

    @Inject
    public ThetaMModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
