/*
 * Declares the Dagger component that injects RentingHouseActivity from RentingHouseModule,
 * ScanModule and whatever AppComponent exposes.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.RentingHouseModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.RentingHouseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {RentingHouseModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface RentingHouseComponent {
    // Only the activity's injectable fields are filled; nothing is returned.
    void inject(RentingHouseActivity activity);
}
