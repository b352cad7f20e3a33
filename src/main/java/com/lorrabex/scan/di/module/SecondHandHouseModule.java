/*
 * Publishes the SecondHandHouse view passed in at construction and binds the contract's Model to
 * SecondHandHouseModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.SecondHandHouseContract;
import com.lorrabex.scan.mvp.model.SecondHandHouseModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class SecondHandHouseModule {
    private SecondHandHouseContract.View view;

    /**
     * 构建SecondHandHouseModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public SecondHandHouseModule(SecondHandHouseContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    SecondHandHouseContract.View provideSecondHandHouseView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    SecondHandHouseContract.Model provideSecondHandHouseModel(SecondHandHouseModel model) {
        return model;
    }
}
