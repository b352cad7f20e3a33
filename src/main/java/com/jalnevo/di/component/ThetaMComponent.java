/*
 * Dagger component for the album screen: built from ThetaMModule on top of the app-wide
 * AppComponent, it injects ThetaMActivity with activity-scoped objects.
 */
package com.jalnevo.di.component;

import com.jalnevo.di.module.ThetaMModule;
import com.jalnevo.mvp.ui.activity.ThetaMActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = ThetaMModule.class, dependencies = AppComponent.class)
public interface ThetaMComponent {
    void inject(ThetaMActivity activity);
}
