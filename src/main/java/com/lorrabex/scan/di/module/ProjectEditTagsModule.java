/*
 * Publishes the ProjectEditTags view handed to the constructor and binds the contract's Model to
 * ProjectEditTagsModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.ProjectEditTagsContract;
import com.lorrabex.scan.mvp.model.ProjectEditTagsModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectEditTagsModule {
    private ProjectEditTagsContract.View view;

    /**
     * 构建ProjectEditTagsModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public ProjectEditTagsModule(ProjectEditTagsContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    ProjectEditTagsContract.View provideProjectEditTagsView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    ProjectEditTagsContract.Model provideProjectEditTagsModel(ProjectEditTagsModel model) {
        return model;
    }
}
