/*
 * Gives the graph the TakePhoto2 view supplied at construction and binds the contract's Model to
 * TakePhoto2Model.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.TakePhoto2Contract;
import com.lorrabex.scan.mvp.model.TakePhoto2Model;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class TakePhoto2Module {
    private TakePhoto2Contract.View view;

    /**
     * 构建TakePhoto2Module时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public TakePhoto2Module(TakePhoto2Contract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    TakePhoto2Contract.View provideTakePhoto2View() {
        return this.view;
    }

    @ActivityScope
    @Provides
    TakePhoto2Contract.Model provideTakePhoto2Model(TakePhoto2Model model) {
        return model;
    }
}
