/*
 * Gives the graph the ProjectEditAddressCus view supplied at construction and binds its Model
 * interface to ProjectEditAddressCusModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.ProjectEditAddressCusContract;
import com.lorrabex.scan.mvp.model.ProjectEditAddressCusModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectEditAddressCusModule {
    private ProjectEditAddressCusContract.View view;

    /**
     * 构建ProjectEditAddressCusModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public ProjectEditAddressCusModule(ProjectEditAddressCusContract.View view) {
        // Without a no-argument constructor, this module must be handed to the generated builder,
        // or building the component fails.
        this.view = view;
    }

    @ActivityScope
    @Provides
    ProjectEditAddressCusContract.View provideProjectEditAddressCusView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    ProjectEditAddressCusContract.Model provideProjectEditAddressCusModel(ProjectEditAddressCusModel model) {
        return model;
    }
}
