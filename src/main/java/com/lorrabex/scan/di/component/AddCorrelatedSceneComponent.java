/*
 * Dagger component for one activity's lifetime that combines AddCorrelatedSceneModule and
 * ScanModule with what AppComponent exposes, and injects them into AddCorrelatedSceneActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.AddCorrelatedSceneModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.AddCorrelatedSceneActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {AddCorrelatedSceneModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface AddCorrelatedSceneComponent {
    void inject(AddCorrelatedSceneActivity activity);
}
