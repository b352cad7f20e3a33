/*
 * Supplies the PlanLabelOperation view given at construction and maps
 * PlanLabelOperationContract.Model to PlanLabelOperationModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.PlanLabelOperationContract;
import com.lorrabex.scan.mvp.model.PlanLabelOperationModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class PlanLabelOperationModule {
    private PlanLabelOperationContract.View view;

    /**
     * 构建PlanLabelOperationModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public PlanLabelOperationModule(PlanLabelOperationContract.View view) {
        // A null view is accepted here but fails at injection, because Dagger checks this
        // provider's result for null.
        this.view = view;
    }

    @ActivityScope
    @Provides
    PlanLabelOperationContract.View providePlanLabelOperationView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    PlanLabelOperationContract.Model providePlanLabelOperationModel(PlanLabelOperationModel model) {
        return model;
    }
}
