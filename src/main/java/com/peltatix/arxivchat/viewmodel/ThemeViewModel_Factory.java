/*
 * Creates ThemeViewModel objects for the injection graph from a single Application provider.
 */
package com.peltatix.arxivchat.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemeViewModel_Factory implements Factory<ThemeViewModel> {
  private final Provider<Application> applicationProvider;

  public ThemeViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ThemeViewModel get() {
    // The Application is fetched on every call and handed to a newly constructed view model, so
    // this factory caches no view model.
    return newInstance(applicationProvider.get());
  }

  public static ThemeViewModel_Factory create(Provider<Application> applicationProvider) {
    return new ThemeViewModel_Factory(applicationProvider);
  }

  public static ThemeViewModel newInstance(Application app) {
    return new ThemeViewModel(app);
  }
}
