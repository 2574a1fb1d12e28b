/*
 * Creates ArxivUserContentViewModel objects for the injection graph, keeping a DataRepository
 * provider and a PaperDataBase provider and resolving both only when get runs.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivUserContentViewModel_Factory implements Factory<ArxivUserContentViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<PaperDataBase> dbProvider;

  public ArxivUserContentViewModel_Factory(Provider<DataRepository> dataRepositoryProvider, Provider<PaperDataBase> dbProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public ArxivUserContentViewModel get() {
    // Unlike the translate factory, this passes the repository first and the database second,
    // following this view model's constructor, and it builds a new view model on every call.
    return newInstance(dataRepositoryProvider.get(), dbProvider.get());
  }

  public static ArxivUserContentViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider, Provider<PaperDataBase> dbProvider) {
    return new ArxivUserContentViewModel_Factory(dataRepositoryProvider, dbProvider);
  }

  /**
   * Lets callers that already hold the repository and database build the view model without
   * providers.
   */
  public static ArxivUserContentViewModel newInstance(DataRepository dataRepository,
      PaperDataBase db) {
    return new ArxivUserContentViewModel(dataRepository, db);
  }
}
