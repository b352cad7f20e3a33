/*
 * Dagger component for one activity's lifetime that combines ProjectEditAddressModule and
 * ScanModule with what AppComponent exposes, and injects them into ProjectEditAddressActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.ProjectEditAddressModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditAddressActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {ProjectEditAddressModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface ProjectEditAddressComponent {
    void inject(ProjectEditAddressActivity activity);
}
