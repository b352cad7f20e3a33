/*
 * Declares the Dagger component that injects TakePhoto2Activity from TakePhoto2Module, ScanModule
 * and AppComponent's exposed bindings.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.TakePhoto2Module;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.TakePhoto2Activity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(modules = {TakePhoto2Module.class, ScanModule.class}, dependencies = AppComponent.class)
public interface TakePhoto2Component {
    // Injected fields stay unset until this is called with the activity.
    void inject(TakePhoto2Activity activity);
}
