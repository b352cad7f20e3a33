/*
 * Supplies PlanOperationPresenter objects to Dagger. It holds one members injector and seven
 * providers, and get combines them into a new presenter in two stages. First the seven-argument
 * constructor is fed from the providers, then member injection runs on the finished object.
 * Nothing is cached, so every get yields a distinct presenter unless the caller adds its own
 * scoping.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.PlanOperationContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class PlanOperationPresenter_Factory implements Factory<PlanOperationPresenter> {
  /**
   * Runs on each presenter after its constructor returns, so injected members are still unset
   * while the constructor body executes.
   */
  private final MembersInjector<PlanOperationPresenter> planOperationPresenterMembersInjector;

  private final Provider<PlanOperationContract.Model> modelProvider;

  private final Provider<PlanOperationContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  /**
   * Supplies the network API, which the presenter receives as its last constructor argument.
   */
  private final Provider<ScanApi> scanApiProvider;

  public PlanOperationPresenter_Factory(
      MembersInjector<PlanOperationPresenter> planOperationPresenterMembersInjector,
      Provider<PlanOperationContract.Model> modelProvider,
      Provider<PlanOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.planOperationPresenterMembersInjector = planOperationPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public PlanOperationPresenter get() {
    // Each provider is asked for its value once per call, and the values go straight into the
    // constructor. The object returned is the one that member injection was applied to, not a
    // copy.
    return MembersInjectors.injectMembers(
        planOperationPresenterMembersInjector,
        new PlanOperationPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Takes the same eight arguments, in the same order, as the constructor and passes them through
   * unchanged.
   */
  public static Factory<PlanOperationPresenter> create(
      MembersInjector<PlanOperationPresenter> planOperationPresenterMembersInjector,
      Provider<PlanOperationContract.Model> modelProvider,
      Provider<PlanOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new PlanOperationPresenter_Factory(
        planOperationPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
