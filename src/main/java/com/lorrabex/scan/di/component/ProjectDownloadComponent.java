/*
 * Dagger component for one activity's lifetime that combines ProjectDownloadModule and ScanModule
 * with what AppComponent exposes, and injects them into ProjectDownloadActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.ProjectDownloadModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.ProjectDownloadActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {ProjectDownloadModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface ProjectDownloadComponent {
    void inject(ProjectDownloadActivity activity);
}
