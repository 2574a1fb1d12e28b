/*
 * Supplies ArxivCategorySelectionViewModel objects, which need only a DataRepository; get reads
 * the single provider and passes the result through newInstance to the constructor.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivCategorySelectionViewModel_Factory implements Factory<ArxivCategorySelectionViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  public ArxivCategorySelectionViewModel_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArxivCategorySelectionViewModel get() {
    // The factory keeps no instance: each get call asks the provider again and constructs a new
    // view model.
    return newInstance(repositoryProvider.get());
  }

  public static ArxivCategorySelectionViewModel_Factory create(
      Provider<DataRepository> repositoryProvider) {
    return new ArxivCategorySelectionViewModel_Factory(repositoryProvider);
  }

  public static ArxivCategorySelectionViewModel newInstance(DataRepository repository) {
    return new ArxivCategorySelectionViewModel(repository);
  }
}
