/*
 * Dagger component for one activity's lifetime that combines PlanFaroStandModule and ScanModule
 * with what AppComponent exposes, and injects them into PlanFaroStandActivity.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.PlanFaroStandModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.PlanFaroStandActivity;

import dagger.Component;

@ActivityScope
@Component(modules = {PlanFaroStandModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface PlanFaroStandComponent {
    void inject(PlanFaroStandActivity activity);
}
