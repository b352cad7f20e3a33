/*
 * Dagger component for one activity's lifetime that combines CompositionOperationModule and
 * ScanModule with what AppComponent exposes, and injects them into CompositionOperationActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.CompositionOperationModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {CompositionOperationModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface CompositionOperationComponent {
    void inject(CompositionOperationActivity activity);
}
