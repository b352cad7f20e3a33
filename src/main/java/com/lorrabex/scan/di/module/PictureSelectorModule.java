/*
 * Exposes the PictureSelector view passed in at construction and binds the Model interface to
 * PictureSelectorModel.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.mvp.contract.PictureSelectorContract;
import com.lorrabex.scan.mvp.model.PictureSelectorModel;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class PictureSelectorModule {
    private PictureSelectorContract.View view;

    /**
     * 构建PictureSelectorModule时,将View的实现类传进来,这样就可以提供View的实现类给presenter
     *
     * @param view
     */
    public PictureSelectorModule(PictureSelectorContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    PictureSelectorContract.View providePictureSelectorView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    PictureSelectorContract.Model providePictureSelectorModel(PictureSelectorModel model) {
        return model;
    }
}
