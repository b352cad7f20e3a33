/*
 * Dagger component for one activity's lifetime that combines HomeModule and ScanModule with what
 * AppComponent exposes, and injects them into HomeActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.HomeModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {HomeModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface HomeComponent {
    void inject(HomeActivity activity);
}
