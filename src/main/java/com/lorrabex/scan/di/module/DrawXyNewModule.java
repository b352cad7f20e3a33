/*
 * Supplies only the DrawXyNew view passed in at construction; this module has no model binding, so
 * one must come from elsewhere if requested.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.mvp.contract.DrawXyNewContract;

import dagger.Module;
import dagger.Provides;

@Module
public class DrawXyNewModule {
    private DrawXyNewContract.View view;

    public DrawXyNewModule(DrawXyNewContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    DrawXyNewContract.View provideDrawXyNewView() {
        return this.view;
    }
}
