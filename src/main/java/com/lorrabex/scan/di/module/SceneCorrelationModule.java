/*
 * Exposes the SceneCorrelation view supplied at construction and binds the Model interface to
 * SceneCorrelationModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.SceneCorrelationContract;
import com.lorrabex.scan.mvp.model.SceneCorrelationModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class SceneCorrelationModule {
    private SceneCorrelationContract.View view;

    /**
     * 构建SceneCorrelationModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public SceneCorrelationModule(SceneCorrelationContract.View view) {
        // The module has no no-argument constructor, so the component builder must receive an
        // instance carrying this view.
        this.view = view;
    }

    @ActivityScope
    @Provides
    SceneCorrelationContract.View provideSceneCorrelationView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    SceneCorrelationContract.Model provideSceneCorrelationModel(SceneCorrelationModel model) {
        return model;
    }
}
