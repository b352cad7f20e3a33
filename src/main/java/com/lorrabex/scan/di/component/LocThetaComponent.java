/*
 * Dagger component under activity scope that combines LocThetaModule and ScanModule with
 * AppComponent's objects, and injects a fragment, LocThetaFragment, rather than an activity.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.di.module.LocThetaModule;
import com.lorrabex.scan.mvp.ui.fragment.LocThetaFragment;

import dagger.Component;

@ActivityScope
@Component(modules = {LocThetaModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface LocThetaComponent {
    void inject(LocThetaFragment fragment);
}
