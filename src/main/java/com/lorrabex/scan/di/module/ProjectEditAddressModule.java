/*
 * Exposes the ProjectEditAddress view passed in at construction and binds
 * ProjectEditAddressContract.Model to ProjectEditAddressModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressContract;
import com.lorrabex.scan.mvp.model.ProjectEditAddressModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectEditAddressModule {
    private ProjectEditAddressContract.View view;

    /**
     * 构建ProjectEditAddressModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public ProjectEditAddressModule(ProjectEditAddressContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    ProjectEditAddressContract.View provideProjectEditAddressView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    ProjectEditAddressContract.Model provideProjectEditAddressModel(ProjectEditAddressModel model) {
        return model;
    }
}
