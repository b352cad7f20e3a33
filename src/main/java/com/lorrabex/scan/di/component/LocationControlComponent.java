/*
 * Dagger component for one activity's lifetime that combines LocationControlModule and ScanModule
 * with what AppComponent exposes, and injects them into LocationControlActivity.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.di.module.LocationControlModule;
import com.lorrabex.scan.mvp.ui.activity.LocationControlActivity;

import dagger.Component;

@ActivityScope
@Component(modules = {LocationControlModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface LocationControlComponent {
    void inject(LocationControlActivity activity);
}
