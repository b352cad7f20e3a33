/*
 * Publishes the PlanFaroStand view handed in at construction and binds the contract's Model to
 * PlanFaroStandModel.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.mvp.contract.PlanFaroStandContract;
import com.lorrabex.scan.mvp.model.PlanFaroStandModel;

import dagger.Module;
import dagger.Provides;

@Module
public class PlanFaroStandModule {
    private PlanFaroStandContract.View view;

    public PlanFaroStandModule(PlanFaroStandContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    PlanFaroStandContract.View providePlanFaroStandView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    PlanFaroStandContract.Model providePlanFaroStandModel(PlanFaroStandModel model) {
        return model;
    }
}
