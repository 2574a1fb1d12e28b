/*
 * Builds ArxivAuthorViewModel objects from two providers, one for a SavedStateHandle and one for a
 * DataRepository. Each call to get pulls a value from both providers and hands them to
 * newInstance, which calls the view model constructor in that same argument order.
 */
package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.peltatix.arxivchat.network.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivAuthorViewModel_Factory implements Factory<ArxivAuthorViewModel> {
  /**
   * This provider is read only inside get, once per call, so each view model receives whatever
   * handle the provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DataRepository> repositoryProvider;

  public ArxivAuthorViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DataRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArxivAuthorViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ArxivAuthorViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DataRepository> repositoryProvider) {
    return new ArxivAuthorViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static ArxivAuthorViewModel newInstance(SavedStateHandle savedStateHandle,
      DataRepository repository) {
    return new ArxivAuthorViewModel(savedStateHandle, repository);
  }
}
