/*
 * Exposes the CompositionOperation view passed in at construction and binds the Model interface to
 * CompositionOperationModel for this screen's graph.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.CompositionOperationContract;
import com.lorrabex.scan.mvp.model.CompositionOperationModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class CompositionOperationModule {
    private CompositionOperationContract.View view;

    /**
     * 构建CompositionOperationModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public CompositionOperationModule(CompositionOperationContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    CompositionOperationContract.View provideCompositionOperationView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    CompositionOperationContract.Model provideCompositionOperationModel(CompositionOperationModel model) {
        return model;
    }
}
