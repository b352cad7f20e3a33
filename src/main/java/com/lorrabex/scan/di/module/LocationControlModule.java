/*
 * Supplies the LocationControl view given at construction and binds the contract's Model to
 * LocationControlModel.
 */
package com.lorrabex.scan.di.module;

import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.mvp.contract.LocationControlContract;
import com.lorrabex.scan.mvp.model.LocationControlModel;

import dagger.Module;
import dagger.Provides;

@Module
public class LocationControlModule {
    private LocationControlContract.View view;

    public LocationControlModule(LocationControlContract.View view) {
        // A null view is stored without complaint but makes injection fail, since Dagger rejects
        // null from a non-@Nullable provider.
        this.view = view;
    }

    @ActivityScope
    @Provides
    LocationControlContract.View provideLocationControlView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    LocationControlContract.Model provideLocationControlModel(LocationControlModel model) {
        return model;
    }
}
