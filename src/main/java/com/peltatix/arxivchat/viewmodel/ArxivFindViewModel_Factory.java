/*
 * Produces ArxivFindViewModel objects from a DataRepository provider and a PaperDataBase provider.
 * Each get call resolves both providers anew and passes the repository first, then the database,
 * to newInstance, which invokes the constructor in that order.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivFindViewModel_Factory implements Factory<ArxivFindViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<PaperDataBase> dbProvider;

  public ArxivFindViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<PaperDataBase> dbProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public ArxivFindViewModel get() {
    return newInstance(dataRepositoryProvider.get(), dbProvider.get());
  }

  /**
   * Static counterpart of the constructor: it takes the same two providers in the same order and
   * returns a factory whose get behaves identically.
   */
  public static ArxivFindViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider,
      Provider<PaperDataBase> dbProvider) {
    return new ArxivFindViewModel_Factory(dataRepositoryProvider, dbProvider);
  }

  public static ArxivFindViewModel newInstance(DataRepository dataRepository, PaperDataBase db) {
    return new ArxivFindViewModel(dataRepository, db);
  }
}
