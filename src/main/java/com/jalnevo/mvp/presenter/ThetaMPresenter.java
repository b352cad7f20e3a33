/*
 * Connects the injected model and view through the base presenter and adds no behavior; Dagger
 * creates one per activity scope from the contract Model and View provided by ThetaMModule.
 */
package com.jalnevo.mvp.presenter;

import com.jalnevo.mvp.contract.ThetaMContract;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;

import javax.inject.Inject;

/**
 * theta 相册的 Presenter：两个页面的照片由各自的 Fragment 加载，这里没有别的事。
 */
@ActivityScope
public class ThetaMPresenter extends BasePresenter<ThetaMContract.Model, ThetaMContract.View> {

    @Inject
    public ThetaMPresenter(ThetaMContract.Model model, ThetaMContract.View rootView) {
        super(model, rootView);
    }
}
