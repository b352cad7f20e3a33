/*
 * Feeds the view given at construction into the Dagger graph and binds the contract's Model
 * interface to AddCorrelatedSceneModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.AddCorrelatedSceneContract;
import com.lorrabex.scan.mvp.model.AddCorrelatedSceneModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class AddCorrelatedSceneModule {
    private AddCorrelatedSceneContract.View view;

    /**
     * 构建AddCorrelatedSceneModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public AddCorrelatedSceneModule(AddCorrelatedSceneContract.View view) {
        // A null view is stored here but makes injection fail later, because Dagger rejects null
        // from a non-@Nullable provider.
        this.view = view;
    }

    @ActivityScope
    @Provides
    AddCorrelatedSceneContract.View provideAddCorrelatedSceneView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    AddCorrelatedSceneContract.Model provideAddCorrelatedSceneModel(AddCorrelatedSceneModel model) {
        return model;
    }
}
