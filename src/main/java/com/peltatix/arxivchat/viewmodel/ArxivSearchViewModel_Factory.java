/*
 * Supplies ArxivSearchViewModel objects to the injection graph by pairing a DataRepository
 * provider with a SavedStateHandle provider. The factory leaves both providers untouched until
 * get, which resolves the repository first and the saved-state handle second, then builds the view
 * model through newInstance.
 */
package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.peltatix.arxivchat.network.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivSearchViewModel_Factory implements Factory<ArxivSearchViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ArxivSearchViewModel_Factory(Provider<DataRepository> dataRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ArxivSearchViewModel get() {
    // Each call builds a new view model, and whether its two arguments are shared between calls
    // depends on the providers passed to create.
    return newInstance(dataRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ArxivSearchViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ArxivSearchViewModel_Factory(dataRepositoryProvider, savedStateHandleProvider);
  }

  public static ArxivSearchViewModel newInstance(DataRepository dataRepository,
      SavedStateHandle savedStateHandle) {
    return new ArxivSearchViewModel(dataRepository, savedStateHandle);
  }
}
