/*
 * Dagger component for one activity's lifetime that combines LoginModule and ScanModule with what
 * AppComponent exposes, and injects them into LoginActivity.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.LoginModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;

import dagger.Component;

@ActivityScope
@Component(modules = {LoginModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface LoginComponent {
    void inject(LoginActivity activity);
}
