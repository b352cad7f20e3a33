/*
 * Creates ProjectEditTagsPresenter objects on request for Dagger. It stores a members injector and
 * seven providers at construction and does nothing else until get. Then it pulls one value from
 * each provider, calls the presenter's injected constructor with them, and runs member injection
 * on the result. Because get always constructs anew, repeated calls give separate presenters, each
 * with its own subscriptions, unless the caller adds scoping around this factory.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.ProjectEditTagsContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class ProjectEditTagsPresenter_Factory implements Factory<ProjectEditTagsPresenter> {
  /**
   * Performs member injection on each presenter after construction. It is used in get, not in the
   * constructor here.
   */
  private final MembersInjector<ProjectEditTagsPresenter> projectEditTagsPresenterMembersInjector;

  /**
   * Gives the contract model that the presenter passes up to BasePresenter. The view provider
   * below feeds the same base constructor.
   */
  private final Provider<ProjectEditTagsContract.Model> modelProvider;

  private final Provider<ProjectEditTagsContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  /**
   * Gives the ScanApi that all three of the presenter's request methods call.
   */
  private final Provider<ScanApi> scanApiProvider;

  public ProjectEditTagsPresenter_Factory(
      MembersInjector<ProjectEditTagsPresenter> projectEditTagsPresenterMembersInjector,
      Provider<ProjectEditTagsContract.Model> modelProvider,
      Provider<ProjectEditTagsContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.projectEditTagsPresenterMembersInjector = projectEditTagsPresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public ProjectEditTagsPresenter get() {
    // The providers are asked for values left to right in argument order. If any of them throws,
    // no presenter is built and member injection is skipped. The instance returned is the one just
    // constructed and injected.
    return MembersInjectors.injectMembers(
        projectEditTagsPresenterMembersInjector,
        new ProjectEditTagsPresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Wraps the public constructor one-to-one. The eight parameters keep the constructor's order and
   * are stored unchanged.
   */
  public static Factory<ProjectEditTagsPresenter> create(
      MembersInjector<ProjectEditTagsPresenter> projectEditTagsPresenterMembersInjector,
      Provider<ProjectEditTagsContract.Model> modelProvider,
      Provider<ProjectEditTagsContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new ProjectEditTagsPresenter_Factory(
        projectEditTagsPresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
