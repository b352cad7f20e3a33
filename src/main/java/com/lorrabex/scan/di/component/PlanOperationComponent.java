/*
 * Dagger component for one activity's lifetime that combines PlanOperationModule and ScanModule
 * with what AppComponent exposes, and injects them into PlanOperationActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.PlanOperationModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {PlanOperationModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface PlanOperationComponent {
    void inject(PlanOperationActivity activity);
}
