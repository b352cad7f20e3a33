/*
 * Publishes the CreateProject view given at construction and binds the Model interface to
 * CreateProjectModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.CreateProjectContract;
import com.lorrabex.scan.mvp.model.CreateProjectModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class CreateProjectModule {
    private CreateProjectContract.View view;

    /**
     * 构建CreateProjectModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public CreateProjectModule(CreateProjectContract.View view) {
        // Passing null here fails only when the view is first provided, since Dagger rejects null
        // from this non-@Nullable method.
        this.view = view;
    }

    @ActivityScope
    @Provides
    CreateProjectContract.View provideCreateProjectView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    CreateProjectContract.Model provideCreateProjectModel(CreateProjectModel model) {
        return model;
    }
}
