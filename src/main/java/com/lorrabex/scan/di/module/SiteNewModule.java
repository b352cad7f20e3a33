/*
 * Supplies the SiteNew view handed to the constructor and binds SiteNewContract.Model to
 * SiteNewModel.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.mvp.contract.SiteNewContract;
import com.lorrabex.scan.mvp.model.SiteNewModel;

import dagger.Module;
import dagger.Provides;

@Module
public class SiteNewModule {
    private SiteNewContract.View view;

    public SiteNewModule(SiteNewContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    SiteNewContract.View provideSiteNewView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    SiteNewContract.Model provideSiteNewModel(SiteNewModel model) {
        return model;
    }
}
