/*
 * Fills the wxApi and dataRepository fields of a WXEntryActivity. The constructor or create keeps
 * one Provider per dependency, and injectMembers asks each Provider for a value and passes it to a
 * static setter that assigns the field directly.
 */
package com.peltatix.arxivchat.wxapi;

import com.peltatix.arxivchat.network.DataRepository;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WXEntryActivity_MembersInjector implements MembersInjector<WXEntryActivity> {
  private final Provider<IWXAPI> wxApiProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public WXEntryActivity_MembersInjector(Provider<IWXAPI> wxApiProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.wxApiProvider = wxApiProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<WXEntryActivity> create(Provider<IWXAPI> wxApiProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new WXEntryActivity_MembersInjector(wxApiProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(WXEntryActivity instance) {
    // Each injectMembers call runs get() once per provider, so whether activities share an
    // instance depends on the provider's binding.
    injectWxApi(instance, wxApiProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
  }

  public static void injectWxApi(WXEntryActivity instance, IWXAPI wxApi) {
    instance.wxApi = wxApi;
  }

  public static void injectDataRepository(WXEntryActivity instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }
}
