/*
 * Publishes the ProjectDownload view passed to the constructor and binds the contract's Model to
 * ProjectDownloadModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.ProjectDownloadContract;
import com.lorrabex.scan.mvp.model.ProjectDownloadModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectDownloadModule {
    private ProjectDownloadContract.View view;

    /**
     * 构建ProjectDownloadModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public ProjectDownloadModule(ProjectDownloadContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    ProjectDownloadContract.View provideProjectDownloadView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    ProjectDownloadContract.Model provideProjectDownloadModel(ProjectDownloadModel model) {
        return model;
    }
}
