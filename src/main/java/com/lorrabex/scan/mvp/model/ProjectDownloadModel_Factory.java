/*
 * Builds ProjectDownloadModel instances for Dagger. Each get() reads a fresh value from each of
 * the four constructor providers, builds the model, then runs the members injector on that new
 * object before returning it. Nothing is cached, so every call yields a separate model. The static
 * create method only wraps its five arguments in a new factory.
 */
package com.lorrabex.scan.mvp.model;

import android.app.Application;

import com.lorrabex.scan.retrofit.ScanApi;
import com.google.gson.Gson;
import com.jess.arms.integration.IRepositoryManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ProjectDownloadModel_Factory implements Factory<ProjectDownloadModel> {
  /**
   * Runs after construction to fill any injected members of the model.
   */
  private final MembersInjector<ProjectDownloadModel> projectDownloadModelMembersInjector;

  private final Provider<IRepositoryManager> repositoryManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<ScanApi> scanApiProvider;

  public ProjectDownloadModel_Factory(
      MembersInjector<ProjectDownloadModel> projectDownloadModelMembersInjector,
      Provider<IRepositoryManager> repositoryManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<Application> applicationProvider,
      Provider<ScanApi> scanApiProvider) {
    this.projectDownloadModelMembersInjector = projectDownloadModelMembersInjector;
    this.repositoryManagerProvider = repositoryManagerProvider;
    this.gsonProvider = gsonProvider;
    this.applicationProvider = applicationProvider;
    this.scanApiProvider = scanApiProvider;
  }

  @Override
  public ProjectDownloadModel get() {
    // Providers are read in constructor argument order, and MembersInjectors.injectMembers injects
    // into the instance and returns that same object.
    return MembersInjectors.injectMembers(
        projectDownloadModelMembersInjector,
        new ProjectDownloadModel(
            repositoryManagerProvider.get(),
            gsonProvider.get(),
            applicationProvider.get(),
            scanApiProvider.get()));
  }

  /**
   * No provider is read here; values are pulled only when get() runs.
   */
  public static Factory<ProjectDownloadModel> create(
      MembersInjector<ProjectDownloadModel> projectDownloadModelMembersInjector,
      Provider<IRepositoryManager> repositoryManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<Application> applicationProvider,
      Provider<ScanApi> scanApiProvider) {
    return new ProjectDownloadModel_Factory(
        projectDownloadModelMembersInjector,
        repositoryManagerProvider,
        gsonProvider,
        applicationProvider,
        scanApiProvider);
  }
}
