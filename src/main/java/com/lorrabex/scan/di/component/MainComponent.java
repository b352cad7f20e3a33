/*
 * Dagger component for one activity's lifetime that combines MainModule and ScanModule with what
 * AppComponent exposes, and injects them into MainActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.MainModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {MainModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface MainComponent {
    void inject(MainActivity activity);
}
