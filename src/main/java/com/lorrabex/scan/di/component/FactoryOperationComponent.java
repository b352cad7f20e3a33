/*
 * Dagger component for one activity's lifetime that combines FactoryOperationModule and ScanModule
 * with what AppComponent exposes, and injects them into FactoryOperationActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.FactoryOperationModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {FactoryOperationModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface FactoryOperationComponent {
    void inject(FactoryOperationActivity activity);
}
