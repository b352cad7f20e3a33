/*
 * Declares a Dagger component that merges ProjectEditAddressCusModule, ScanModule and the bindings
 * AppComponent exposes to fill ProjectEditAddressCusActivity's injected fields.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.ProjectEditAddressCusModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditAddressCusActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {ProjectEditAddressCusModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface ProjectEditAddressCusComponent {
    // Fields marked for injection stay null until this runs on the activity.
    void inject(ProjectEditAddressCusActivity activity);
}
