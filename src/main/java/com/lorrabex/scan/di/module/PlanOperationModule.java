/*
 * Exposes the PlanOperation view supplied at construction and binds the Model interface to
 * PlanOperationModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.PlanOperationContract;
import com.lorrabex.scan.mvp.model.PlanOperationModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class PlanOperationModule {
    private PlanOperationContract.View view;

    /**
     * 构建PlanOperationModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public PlanOperationModule(PlanOperationContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    PlanOperationContract.View providePlanOperationView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    PlanOperationContract.Model providePlanOperationModel(PlanOperationModel model) {
        return model;
    }
}
