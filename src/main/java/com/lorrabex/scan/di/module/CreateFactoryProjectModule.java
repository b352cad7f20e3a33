/*
 * Puts the CreateFactoryProject view supplied by its caller into the graph and maps the contract's
 * Model to CreateFactoryProjectModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.CreateFactoryProjectContract;
import com.lorrabex.scan.mvp.model.CreateFactoryProjectModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class CreateFactoryProjectModule {
    private CreateFactoryProjectContract.View view;

    /**
     * 构建CreateFactoryProjectModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public CreateFactoryProjectModule(CreateFactoryProjectContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    CreateFactoryProjectContract.View provideCreateFactoryProjectView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    CreateFactoryProjectContract.Model provideCreateFactoryProjectModel(CreateFactoryProjectModel model) {
        return model;
    }
}
