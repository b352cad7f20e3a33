/*
 * Declares the Dagger component that injects SecondHandHouseActivity using SecondHandHouseModule,
 * ScanModule and AppComponent.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.SecondHandHouseModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.SecondHandHouseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

/**
 * SecondHandHouseModule has no no-argument constructor, so the generated builder must be given an
 * instance before build.
 */
@ActivityScope
@Component(modules = {SecondHandHouseModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface SecondHandHouseComponent {
    void inject(SecondHandHouseActivity activity);
}
