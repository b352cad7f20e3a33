/*
 * Dagger component for one activity's lifetime that combines CreateFactoryProjectModule and
 * ScanModule with what AppComponent exposes, and injects them into CreateFactoryProjectActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.CreateFactoryProjectModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.CreateFactoryProjectActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {CreateFactoryProjectModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface CreateFactoryProjectComponent {
    void inject(CreateFactoryProjectActivity activity);
}
