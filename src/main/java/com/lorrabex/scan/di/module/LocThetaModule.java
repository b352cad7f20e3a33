/*
 * Supplies the LocTheta view and model plus an activity-scoped Retrofit client built with
 * BaseUrl.URL for this screen's graph.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.mvp.contract.LocThetaContract;
import com.lorrabex.scan.mvp.model.LocThetaModel;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;

@Module
public class LocThetaModule {
    private LocThetaContract.View view;

    public LocThetaModule(LocThetaContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    LocThetaContract.View provideLocThetaView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    LocThetaContract.Model provideLocThetaModel(LocThetaModel model) {
        return model;
    }

    @ActivityScope
    @Provides
    Retrofit provideRetrofit(Retrofit.Builder builder) {
        return builder.baseUrl(BaseUrl.URL).build();
    }
}
