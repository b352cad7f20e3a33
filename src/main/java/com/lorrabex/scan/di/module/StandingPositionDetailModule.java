/*
 * Supplies only the StandingPositionDetail view passed at construction; this module has no model
 * binding.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.mvp.contract.StandingPositionDetailContract;

import dagger.Module;
import dagger.Provides;

@Module
public class StandingPositionDetailModule {
    private StandingPositionDetailContract.View view;

    public StandingPositionDetailModule(StandingPositionDetailContract.View view) {
        // A null view fails on first injection, since Dagger rejects null from this non-@Nullable
        // provider.
        this.view = view;
    }

    @ActivityScope
    @Provides
    StandingPositionDetailContract.View provideStandingPositionDetailView() {
        return this.view;
    }
}
