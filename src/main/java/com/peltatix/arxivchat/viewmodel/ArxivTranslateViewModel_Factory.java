/*
 * Produces ArxivTranslateViewModel objects for the injection graph from a PaperDataBase provider
 * and a DataRepository provider, both resolved only when get runs.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivTranslateViewModel_Factory implements Factory<ArxivTranslateViewModel> {
  private final Provider<PaperDataBase> dbProvider;

  private final Provider<DataRepository> repositoryProvider;

  public ArxivTranslateViewModel_Factory(Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    this.dbProvider = dbProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArxivTranslateViewModel get() {
    // The database comes first and the repository second, matching the argument order of the view
    // model constructor that newInstance calls.
    return newInstance(dbProvider.get(), repositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor, which stores the providers without calling them.
   */
  public static ArxivTranslateViewModel_Factory create(Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    return new ArxivTranslateViewModel_Factory(dbProvider, repositoryProvider);
  }

  public static ArxivTranslateViewModel newInstance(PaperDataBase db, DataRepository repository) {
    return new ArxivTranslateViewModel(db, repository);
  }
}
