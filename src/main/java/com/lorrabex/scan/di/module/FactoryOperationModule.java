/*
 * Gives the graph the FactoryOperation view passed at construction and binds the Model interface
 * to FactoryOperationModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.FactoryOperationContract;
import com.lorrabex.scan.mvp.model.FactoryOperationModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class FactoryOperationModule {
    private FactoryOperationContract.View view;

    /**
     * 构建FactoryOperationModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public FactoryOperationModule(FactoryOperationContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    FactoryOperationContract.View provideFactoryOperationView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    FactoryOperationContract.Model provideFactoryOperationModel(FactoryOperationModel model) {
        return model;
    }
}
