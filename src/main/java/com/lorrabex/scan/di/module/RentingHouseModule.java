/*
 * Supplies the RentingHouse view given at construction and binds RentingHouseContract.Model to
 * RentingHouseModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.RentingHouseContract;
import com.lorrabex.scan.mvp.model.RentingHouseModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class RentingHouseModule {
    private RentingHouseContract.View view;

    /**
     * 构建RentingHouseModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public RentingHouseModule(RentingHouseContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    RentingHouseContract.View provideRentingHouseView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    RentingHouseContract.Model provideRentingHouseModel(RentingHouseModel model) {
        return model;
    }
}
