/*
 * Dagger component for one activity's lifetime that combines PictureSelectorModule and ScanModule
 * with what AppComponent exposes, and injects them into PictureSelectorActivity.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.PictureSelectorModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.PictureSelectorActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {PictureSelectorModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface PictureSelectorComponent {
    void inject(PictureSelectorActivity activity);
}
