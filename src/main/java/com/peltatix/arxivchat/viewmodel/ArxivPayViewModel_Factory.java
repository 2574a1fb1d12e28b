/*
 * Builds ArxivPayViewModel objects for the injection graph from three Provider fields: the IWXAPI
 * handle, the paper database and the data repository. create only wraps the providers and does not
 * resolve them. Each get call then resolves all three in that order and passes them to
 * newInstance, which callers can also use directly with ready objects.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivPayViewModel_Factory implements Factory<ArxivPayViewModel> {
  private final Provider<IWXAPI> wxApiProvider;

  private final Provider<PaperDataBase> dbProvider;

  private final Provider<DataRepository> repositoryProvider;

  public ArxivPayViewModel_Factory(Provider<IWXAPI> wxApiProvider, Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    this.wxApiProvider = wxApiProvider;
    this.dbProvider = dbProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArxivPayViewModel get() {
    // Providers are resolved here, not at construction, so every call builds a new view model.
    return newInstance(wxApiProvider.get(), dbProvider.get(), repositoryProvider.get());
  }

  public static ArxivPayViewModel_Factory create(Provider<IWXAPI> wxApiProvider, Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    return new ArxivPayViewModel_Factory(wxApiProvider, dbProvider, repositoryProvider);
  }

  public static ArxivPayViewModel newInstance(IWXAPI wxapi, PaperDataBase db, DataRepository repository) {
    return new ArxivPayViewModel(wxapi, db, repository);
  }
}
