/*
 * Builds ArxivLoginViewModel objects from three providers: an IWXAPI handle, the PaperDataBase and
 * the DataRepository. get draws one value from each, in that order, and newInstance passes them
 * unchanged to the view model constructor. The public constructor and the static create method
 * take the providers in that same order.
 */
package com.peltatix.arxivchat.viewmodel;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivLoginViewModel_Factory implements Factory<ArxivLoginViewModel> {
  /**
   * This provider is read only in get, so the IWXAPI given to each view model is whatever the
   * provider returns on that call.
   */
  private final Provider<IWXAPI> wxApiProvider;

  private final Provider<PaperDataBase> dbProvider;

  private final Provider<DataRepository> repositoryProvider;

  public ArxivLoginViewModel_Factory(Provider<IWXAPI> wxApiProvider,
      Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    this.wxApiProvider = wxApiProvider;
    this.dbProvider = dbProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArxivLoginViewModel get() {
    return newInstance(wxApiProvider.get(), dbProvider.get(), repositoryProvider.get());
  }

  public static ArxivLoginViewModel_Factory create(Provider<IWXAPI> wxApiProvider,
      Provider<PaperDataBase> dbProvider, Provider<DataRepository> repositoryProvider) {
    return new ArxivLoginViewModel_Factory(wxApiProvider, dbProvider, repositoryProvider);
  }

  public static ArxivLoginViewModel newInstance(IWXAPI wxApi, PaperDataBase db,
      DataRepository repository) {
    return new ArxivLoginViewModel(wxApi, db, repository);
  }
}
