/*
 * Exposes the FactoryProjectSetting view handed to the constructor and binds the contract's Model
 * to FactoryProjectSettingModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.FactoryProjectSettingContract;
import com.lorrabex.scan.mvp.model.FactoryProjectSettingModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class FactoryProjectSettingModule {
    private FactoryProjectSettingContract.View view;

    /**
     * 构建FactoryProjectSettingModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public FactoryProjectSettingModule(FactoryProjectSettingContract.View view) {
        // The view is kept for the module's lifetime; because there is no no-argument constructor,
        // the generated component builder must be given this module.
        this.view = view;
    }

    @ActivityScope
    @Provides
    FactoryProjectSettingContract.View provideFactoryProjectSettingView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    FactoryProjectSettingContract.Model provideFactoryProjectSettingModel(FactoryProjectSettingModel model) {
        return model;
    }
}
