/*
 * Declares a Dagger component that injects SiteUploadService from ScanModule and AppComponent,
 * with no view module because the target is a service.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.service.SiteUploadService;

import dagger.Component;

@ActivityScope
@Component(modules = ScanModule.class, dependencies = AppComponent.class)
public interface SiteUploadComponent {
    void inject(SiteUploadService service);
}
