/*
 * Declares the Dagger component that injects StandingPositionDetailActivity; its own module
 * supplies only the view, so other dependencies must come from ScanModule, AppComponent or
 * injectable constructors.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.di.module.StandingPositionDetailModule;
import com.lorrabex.scan.mvp.ui.activity.StandingPositionDetailActivity;

import dagger.Component;

@ActivityScope
@Component(modules = {StandingPositionDetailModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface StandingPositionDetailComponent {
    void inject(StandingPositionDetailActivity activity);
}
