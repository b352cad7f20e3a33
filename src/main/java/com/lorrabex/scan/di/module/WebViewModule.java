/*
 * Exposes the WebView view passed in at construction and binds WebViewContract.Model to
 * WebViewModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.WebViewContract;
import com.lorrabex.scan.mvp.model.WebViewModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class WebViewModule {
    private WebViewContract.View view;

    /**
     * 构建WebViewModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public WebViewModule(WebViewContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    WebViewContract.View provideWebViewView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    WebViewContract.Model provideWebViewModel(WebViewModel model) {
        return model;
    }
}
