/*
 * Factory that supplies CompositionOperationPresenter objects to the dependency graph. It holds a
 * MembersInjector and seven Providers, one for each presenter constructor argument. On each get()
 * it resolves every provider, passes the values to the presenter constructor in a fixed order, and
 * runs member injection on the result. The static create wraps the constructor without adding any
 * logic.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.CompositionOperationContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class CompositionOperationPresenter_Factory implements Factory<CompositionOperationPresenter> {
  /**
   * Runs after the presenter is built, filling any injected members that the constructor does not
   * take.
   */
  private final MembersInjector<CompositionOperationPresenter> compositionOperationPresenterMembersInjector;

  /**
   * Each provider is read only inside get(), never while the factory is being built.
   */
  private final Provider<CompositionOperationContract.Model> modelProvider;

  private final Provider<CompositionOperationContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  /**
   * Keeps references to all eight dependencies; resolving any of them is deferred until get().
   */
  public CompositionOperationPresenter_Factory(
      MembersInjector<CompositionOperationPresenter> compositionOperationPresenterMembersInjector,
      Provider<CompositionOperationContract.Model> modelProvider,
      Provider<CompositionOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.compositionOperationPresenterMembersInjector = compositionOperationPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public CompositionOperationPresenter get() {
    // The seven values are passed positionally: model, view, error handler, application, image
    // loader, app manager, ScanApi. Changing the presenter's constructor parameters requires the
    // same change here. Since each provider is called on every get(), repeated calls share
    // instances only where a provider's own scoping makes them shared.
    return MembersInjectors.injectMembers(
        compositionOperationPresenterMembersInjector,
        new CompositionOperationPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Static entry that just forwards all eight arguments, in the same order, to the constructor.
   */
  public static Factory<CompositionOperationPresenter> create(
      MembersInjector<CompositionOperationPresenter> compositionOperationPresenterMembersInjector,
      Provider<CompositionOperationContract.Model> modelProvider,
      Provider<CompositionOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new CompositionOperationPresenter_Factory(
        compositionOperationPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
