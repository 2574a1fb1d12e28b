/*
 * Creates ArxivHotViewModel objects from providers for a DataRepository and a PaperDataBase. The
 * providers are stored at construction and read only inside get, which builds a new view model
 * through newInstance each time it is called.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivHotViewModel_Factory implements Factory<ArxivHotViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<PaperDataBase> dbProvider;

  public ArxivHotViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<PaperDataBase> dbProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.dbProvider = dbProvider;
  }

  /**
   * Providers are read in repository-then-database order, which matches the newInstance parameters
   * and the ArxivHotViewModel constructor.
   */
  @Override
  public ArxivHotViewModel get() {
    return newInstance(dataRepositoryProvider.get(), dbProvider.get());
  }

  public static ArxivHotViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider, Provider<PaperDataBase> dbProvider) {
    return new ArxivHotViewModel_Factory(dataRepositoryProvider, dbProvider);
  }

  public static ArxivHotViewModel newInstance(DataRepository dataRepository, PaperDataBase db) {
    return new ArxivHotViewModel(dataRepository, db);
  }
}
