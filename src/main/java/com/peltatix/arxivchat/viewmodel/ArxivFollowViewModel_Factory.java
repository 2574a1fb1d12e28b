/*
 * Yields ArxivFollowViewModel objects built from a DataRepository and a PaperDataBase. On every
 * call, get obtains one value from each provider, and newInstance then passes the repository and
 * then the database to the view model constructor. The factory keeps none of the view models it
 * builds.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivFollowViewModel_Factory implements Factory<ArxivFollowViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<PaperDataBase> dbProvider;

  public ArxivFollowViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<PaperDataBase> dbProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public ArxivFollowViewModel get() {
    return newInstance(dataRepositoryProvider.get(), dbProvider.get());
  }

  public static ArxivFollowViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider, Provider<PaperDataBase> dbProvider) {
    return new ArxivFollowViewModel_Factory(dataRepositoryProvider, dbProvider);
  }

  /**
   * Usable without providers when both dependencies are already in hand. It does no checking of
   * its own on the arguments and passes them straight to the constructor.
   */
  public static ArxivFollowViewModel newInstance(DataRepository dataRepository, PaperDataBase db) {
    return new ArxivFollowViewModel(dataRepository, db);
  }
}
