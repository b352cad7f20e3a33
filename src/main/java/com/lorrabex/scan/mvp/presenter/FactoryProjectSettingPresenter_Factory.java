/*
 * Builds FactoryProjectSettingPresenter for Dagger. It keeps one Provider per constructor argument
 * plus a MembersInjector. Each get() asks every provider for a value, calls the constructor with
 * them in declaration order, then runs member injection on the new object. Every call to get()
 * therefore builds a new presenter. Keeping a single presenter per activity is left to whatever
 * holds this factory.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.FactoryProjectSettingContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class FactoryProjectSettingPresenter_Factory
    implements Factory<FactoryProjectSettingPresenter> {
  /**
   * Applied after construction to fill any injected fields or methods of the presenter.
   */
  private final MembersInjector<FactoryProjectSettingPresenter>
      factoryProjectSettingPresenterMembersInjector;

  private final Provider<FactoryProjectSettingContract.Model> modelProvider;

  private final Provider<FactoryProjectSettingContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  /**
   * Only stores the providers; nothing is fetched until get() is called.
   */
  public FactoryProjectSettingPresenter_Factory(
      MembersInjector<FactoryProjectSettingPresenter>
          factoryProjectSettingPresenterMembersInjector,
      Provider<FactoryProjectSettingContract.Model> modelProvider,
      Provider<FactoryProjectSettingContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.factoryProjectSettingPresenterMembersInjector =
        factoryProjectSettingPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public FactoryProjectSettingPresenter get() {
    // The providers are read in the order of the constructor's parameters, so that order must be
    // kept if the constructor changes. Member injection runs on the fully built instance.
    return MembersInjectors.injectMembers(
        factoryProjectSettingPresenterMembersInjector,
        new FactoryProjectSettingPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Static entry point that does the same thing as the constructor, with arguments in the same
   * order.
   */
  public static Factory<FactoryProjectSettingPresenter> create(
      MembersInjector<FactoryProjectSettingPresenter>
          factoryProjectSettingPresenterMembersInjector,
      Provider<FactoryProjectSettingContract.Model> modelProvider,
      Provider<FactoryProjectSettingContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new FactoryProjectSettingPresenter_Factory(
        factoryProjectSettingPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
