/*
 * Dagger component for one activity's lifetime that combines FactoryProjectSettingModule and
 * ScanModule with what AppComponent exposes, and injects them into FactoryProjectSettingActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.FactoryProjectSettingModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {FactoryProjectSettingModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface FactoryProjectSettingComponent {
    void inject(FactoryProjectSettingActivity activity);
}
