/*
 * Passes the injected model and view to BasePresenter and adds nothing else, so it holds no state
 * or requests of its own.
 */
package com.lorrabex.scan.mvp.presenter;

import com.lorrabex.scan.mvp.contract.WebViewContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;

import javax.inject.Inject;

/**
 * 全景网页：网页加载都在界面里完成
 */
@ActivityScope
public class WebViewPresenter extends BasePresenter<WebViewContract.Model, WebViewContract.View> {

    @Inject
    public WebViewPresenter(WebViewContract.Model model, WebViewContract.View rootView) {
        super(model, rootView);
    }
}
