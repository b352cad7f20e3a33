/*
 * Dagger component for one activity's lifetime that combines PlanLabelOperationModule and
 * ScanModule with what AppComponent exposes, and injects them into PlanLabelOperationActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.PlanLabelOperationModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.PlanLabelOperationActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {PlanLabelOperationModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface PlanLabelOperationComponent {
    void inject(PlanLabelOperationActivity activity);
}
