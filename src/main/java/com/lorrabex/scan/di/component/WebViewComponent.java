/*
 * Declares the Dagger component that wires WebViewActivity from WebViewModule, ScanModule and the
 * bindings AppComponent exposes.
 */
package com.lorrabex.scan.di.component;

import com.lorrabex.scan.di.module.WebViewModule;
import com.lorrabex.scan.di.module.ScanModule;
import com.lorrabex.scan.mvp.ui.activity.WebViewActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Component;

/**
 * WebViewModule takes the view in its constructor, so the generated builder must be given an
 * instance.
 */
@ActivityScope
@Component(modules = {WebViewModule.class, ScanModule.class}, dependencies = AppComponent.class)
public interface WebViewComponent {
    void inject(WebViewActivity activity);
}
