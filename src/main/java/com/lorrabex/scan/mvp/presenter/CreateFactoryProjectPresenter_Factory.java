/*
 * Factory that produces CreateFactoryProjectPresenter objects on request. It holds a
 * MembersInjector and one Provider per constructor argument: model, view, error handler,
 * application, image loader, app manager and ScanApi. Each get() resolves all seven providers,
 * builds the presenter with them, and applies member injection before returning it. The static
 * create builds the factory from the same eight arguments in the same order.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.CreateFactoryProjectContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class CreateFactoryProjectPresenter_Factory implements Factory<CreateFactoryProjectPresenter> {
  /**
   * Used after the constructor call, so members injected this way exist before the presenter is
   * returned.
   */
  private final MembersInjector<CreateFactoryProjectPresenter>
      createFactoryProjectPresenterMembersInjector;

  private final Provider<CreateFactoryProjectContract.Model> modelProvider;

  private final Provider<CreateFactoryProjectContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  /**
   * Nothing is resolved at this point; only the provider references are stored.
   */
  public CreateFactoryProjectPresenter_Factory(
      MembersInjector<CreateFactoryProjectPresenter> createFactoryProjectPresenterMembersInjector,
      Provider<CreateFactoryProjectContract.Model> modelProvider,
      Provider<CreateFactoryProjectContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.createFactoryProjectPresenterMembersInjector = createFactoryProjectPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public CreateFactoryProjectPresenter get() {
    // The presenter constructor itself creates a FactoryProjectDb, so each get() yields a
    // presenter with its own local store. The argument order must follow the constructor's
    // parameter list. Whether the injected collaborators are shared between presenters depends on
    // each provider's scoping, because every get() asks each provider again.
    return MembersInjectors.injectMembers(
        createFactoryProjectPresenterMembersInjector,
        new CreateFactoryProjectPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Forwards its arguments unchanged to the constructor and exposes the result as a Factory.
   */
  public static Factory<CreateFactoryProjectPresenter> create(
      MembersInjector<CreateFactoryProjectPresenter> createFactoryProjectPresenterMembersInjector,
      Provider<CreateFactoryProjectContract.Model> modelProvider,
      Provider<CreateFactoryProjectContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new CreateFactoryProjectPresenter_Factory(
        createFactoryProjectPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
