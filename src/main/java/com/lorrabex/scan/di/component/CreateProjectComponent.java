/*
 * Dagger component for one activity's lifetime that combines CreateProjectModule and ScanModule
 * with what AppComponent exposes, and injects them into CreateProjectActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.CreateProjectModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.CreateProjectActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {CreateProjectModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface CreateProjectComponent {
    void inject(CreateProjectActivity activity);
}
