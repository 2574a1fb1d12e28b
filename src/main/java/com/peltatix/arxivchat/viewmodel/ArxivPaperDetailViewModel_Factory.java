/*
 * Supplies ArxivPaperDetailViewModel objects from a PaperDataBase provider and a DataRepository
 * provider. Unlike the find, follow and hot factories, this factory puts the database first. The
 * constructor, get, create and newInstance all keep that database-then-repository order.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivPaperDetailViewModel_Factory implements Factory<ArxivPaperDetailViewModel> {
  private final Provider<PaperDataBase> dbProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public ArxivPaperDetailViewModel_Factory(Provider<PaperDataBase> dbProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.dbProvider = dbProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  /**
   * Each call constructs a fresh view model, and the factory reuses nothing from an earlier call.
   */
  @Override
  public ArxivPaperDetailViewModel get() {
    return newInstance(dbProvider.get(), dataRepositoryProvider.get());
  }

  public static ArxivPaperDetailViewModel_Factory create(Provider<PaperDataBase> dbProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new ArxivPaperDetailViewModel_Factory(dbProvider, dataRepositoryProvider);
  }

  public static ArxivPaperDetailViewModel newInstance(PaperDataBase db,
      DataRepository dataRepository) {
    return new ArxivPaperDetailViewModel(db, dataRepository);
  }
}
