/*
 * Produces RentingHousePresenter objects for Dagger. Its constructor and the static create only
 * keep a members injector and seven providers. Every get reads each provider once, in the
 * presenter constructor's parameter order, builds a new presenter, and returns it after member
 * injection. No presenter is remembered between calls, so any single-instance behaviour has to
 * come from whatever wraps this factory.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;

import com.lorrabex.scan.mvp.contract.RentingHouseContract;
import com.lorrabex.scan.retrofit.ScanApi;
import com.jess.arms.integration.AppManager;
import com.jess.arms.widget.imageloader.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class RentingHousePresenter_Factory implements Factory<RentingHousePresenter> {
  /**
   * Used only in get, after construction, to fill in any injected members of the new presenter.
   */
  private final MembersInjector<RentingHousePresenter> rentingHousePresenterMembersInjector;

  /**
   * Together with the view provider below, this provides the two values the presenter hands to
   * BasePresenter.
   */
  private final Provider<RentingHouseContract.Model> modelProvider;

  private final Provider<RentingHouseContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> handlerProvider;

  /**
   * The application the presenter later passes to throwableStr when a request fails.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<ScanApi> scanApiProvider;

  public RentingHousePresenter_Factory(
      MembersInjector<RentingHousePresenter> rentingHousePresenterMembersInjector,
      Provider<RentingHouseContract.Model> modelProvider,
      Provider<RentingHouseContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    this.rentingHousePresenterMembersInjector = rentingHousePresenterMembersInjector;
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.handlerProvider = handlerProvider;
    this.applicationProvider = applicationProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.appManagerProvider = appManagerProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public RentingHousePresenter get() {
    // Arguments are evaluated in order from model to scan API. An exception from any provider
    // aborts the build before member injection runs. injectMembers hands back the instance it was
    // given.
    return MembersInjectors.injectMembers(
        rentingHousePresenterMembersInjector,
        new RentingHousePresenter(
            modelProvider.get(),
            rootViewProvider.get(),
            handlerProvider.get(),
            applicationProvider.get(),
            imageLoaderProvider.get(),
            appManagerProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * Gives the same result as the public constructor, typed as the Factory interface. The arguments
   * are passed through in the same order.
   */
  public static Factory<RentingHousePresenter> create(
      MembersInjector<RentingHousePresenter> rentingHousePresenterMembersInjector,
      Provider<RentingHouseContract.Model> modelProvider,
      Provider<RentingHouseContract.View> rootViewProvider,
      Provider<RxErrorHandler> handlerProvider,
      Provider<Application> applicationProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<AppManager> appManagerProvider,
      Provider<ScanApi> scanApiProvider) {
    return new RentingHousePresenter_Factory(
        rentingHousePresenterMembersInjector,
        modelProvider,
        rootViewProvider,
        handlerProvider,
        applicationProvider,
        imageLoaderProvider,
        appManagerProvider,
        scanApiProvider);
  }
}
