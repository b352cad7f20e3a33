/*
 * Dagger component for one activity's lifetime that uses only DrawXyNewModule, without ScanModule,
 * plus AppComponent's objects, to inject DrawXyNewActivity.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.DrawXyNewModule;
import com.lorrabex.scan.mvp.ui.activity.DrawXyNewActivity;

import dagger.Component;

@ActivityScope
@Component(modules = DrawXyNewModule.class, dependencies = AppComponent.class)
public interface DrawXyNewComponent {
    void inject(DrawXyNewActivity activity);
}
