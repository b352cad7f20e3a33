/*
 * Factory that builds AddCorrelatedScenePresenter instances for dependency injection. It keeps one
 * Provider for each presenter constructor argument, plus a MembersInjector. Every get() asks each
 * provider for a value and calls the presenter's @Inject constructor with those values. It then
 * runs member injection on the new object before returning it. The static create method only
 * forwards its arguments to the constructor.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.AddCorrelatedSceneContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class AddCorrelatedScenePresenter_Factory implements Factory<AddCorrelatedScenePresenter> {
  /**
   * Applied to each new presenter after construction, for any injected fields or methods beyond
   * the constructor arguments.
   */
  private final MembersInjector<AddCorrelatedScenePresenter> addCorrelatedScenePresenterMembersInjector;

  private final Provider<AddCorrelatedSceneContract.Model> modelProvider;

  private final Provider<AddCorrelatedSceneContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  /**
   * Only stores the providers; no provider is called here, so no dependency is resolved until
   * get() runs.
   */
  public AddCorrelatedScenePresenter_Factory(
      MembersInjector<AddCorrelatedScenePresenter> addCorrelatedScenePresenterMembersInjector,
      Provider<AddCorrelatedSceneContract.Model> modelProvider,
      Provider<AddCorrelatedSceneContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.addCorrelatedScenePresenterMembersInjector = addCorrelatedScenePresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public AddCorrelatedScenePresenter get() {
    // Construction must happen before member injection, so constructor-set fields exist when
    // injection runs. The provider order must match the presenter constructor's parameter order:
    // model, view, error handler, application, image loader, app manager, then ScanApi. Every
    // get() calls every provider, so whether a value is shared or new is decided by each
    // provider's scoping.
    return MembersInjectors.injectMembers(
        addCorrelatedScenePresenterMembersInjector,
        new AddCorrelatedScenePresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Static equivalent of the constructor with identical parameter order; it returns the factory
   * typed as Factory.
   */
  public static Factory<AddCorrelatedScenePresenter> create(
      MembersInjector<AddCorrelatedScenePresenter> addCorrelatedScenePresenterMembersInjector,
      Provider<AddCorrelatedSceneContract.Model> modelProvider,
      Provider<AddCorrelatedSceneContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new AddCorrelatedScenePresenter_Factory(
        addCorrelatedScenePresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
