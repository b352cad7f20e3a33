/*
 * Builds PlanLabelOperationPresenter objects for Dagger by taking each constructor argument from
 * its own Provider and then running the members injector on the new object. The constructor and
 * the static create method only store the eight collaborators, and no work happens until get is
 * called. Each get asks every provider again and constructs a fresh presenter. Whether the same
 * presenter is ever handed out twice depends on how callers wrap this factory, not on this class.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.PlanLabelOperationContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class PlanLabelOperationPresenter_Factory implements Factory<PlanLabelOperationPresenter> {
  /**
   * Applies the presenter's field or method injection after its constructor has finished, on the
   * object that get has just built.
   */
  private final MembersInjector<PlanLabelOperationPresenter> planLabelOperationPresenterMembersInjector;

  /**
   * Supplies the contract model. This and the six providers below are read once per get call, in
   * the presenter constructor's argument order.
   */
  private final Provider<PlanLabelOperationContract.Model> modelProvider;

  private final Provider<PlanLabelOperationContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  public PlanLabelOperationPresenter_Factory(
      MembersInjector<PlanLabelOperationPresenter> planLabelOperationPresenterMembersInjector,
      Provider<PlanLabelOperationContract.Model> modelProvider,
      Provider<PlanLabelOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.planLabelOperationPresenterMembersInjector = planLabelOperationPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public PlanLabelOperationPresenter get() {
    // Java evaluates arguments left to right, so the providers are called in this order: model,
    // view, error handler, application, image loader, app manager, scan API. A provider that
    // throws stops construction, and member injection never runs. injectMembers returns the same
    // instance it was given.
    return MembersInjectors.injectMembers(
        planLabelOperationPresenterMembersInjector,
        new PlanLabelOperationPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Static entry point that does the same as the public constructor. It returns the result typed
   * as Factory, so callers depend only on that interface.
   */
  public static Factory<PlanLabelOperationPresenter> create(
      MembersInjector<PlanLabelOperationPresenter> planLabelOperationPresenterMembersInjector,
      Provider<PlanLabelOperationContract.Model> modelProvider,
      Provider<PlanLabelOperationContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new PlanLabelOperationPresenter_Factory(
        planLabelOperationPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
