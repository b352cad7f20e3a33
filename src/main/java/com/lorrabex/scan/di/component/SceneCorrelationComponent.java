/*
 * Declares the Dagger component that wires SceneCorrelationActivity from SceneCorrelationModule,
 * ScanModule and AppComponent's exposed bindings.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.SceneCorrelationModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.SceneCorrelationActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

/**
 * AppComponent is a dependency, so only the bindings it declares as provision methods are visible
 * here.
 */
@ActivityScope
@Component(modules = {SceneCorrelationModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface SceneCorrelationComponent {
    void inject(SceneCorrelationActivity activity);
}
