/*
 * Declares a Dagger component that combines ProjectEditTagsModule, ScanModule and AppComponent's
 * exposed bindings to inject ProjectEditTagsActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.ProjectEditTagsModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditTagsActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

/**
 * Activity-scoped bindings give one instance per component, so a freshly built component yields
 * fresh scoped objects.
 */
@ActivityScope
@Component(modules = {ProjectEditTagsModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface ProjectEditTagsComponent {
    void inject(ProjectEditTagsActivity activity);
}
