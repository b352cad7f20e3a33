/*
 * Declares the Dagger component that injects SiteNewActivity from SiteNewModule, ScanModule and
 * AppComponent's exposed bindings.
 */
package com.lorrabex.scan.di.component;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.di.module.SiteNewModule;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;

import dagger.Component;

@ActivityScope
@Component(modules = {SiteNewModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface SiteNewComponent {
    // Must run before the activity reads any injected field, which stays null until then.
    void inject(SiteNewActivity activity);
}
