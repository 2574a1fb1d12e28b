/*
 * Fills the dataRepository and applicationScope fields of a WXPayEntryActivity in the same way:
 * stored providers supply values on each injectMembers call, and static setters write the fields
 * directly.
 */
package com.peltatix.arxivchat.wxapi;

import com.peltatix.arxivchat.network.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class WXPayEntryActivity_MembersInjector implements MembersInjector<WXPayEntryActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  /**
   * Supplies the CoroutineScope that ends up in the activity's applicationScope field; the scope
   * is whatever the provider's binding returns.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  public WXPayEntryActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  public static MembersInjector<WXPayEntryActivity> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new WXPayEntryActivity_MembersInjector(dataRepositoryProvider, applicationScopeProvider);
  }

  @Override
  public void injectMembers(WXPayEntryActivity instance) {
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectApplicationScope(instance, applicationScopeProvider.get());
  }

  public static void injectDataRepository(WXPayEntryActivity instance,
      DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  /**
   * Can be called alone to set only the scope; it overwrites any value already in the field and
   * does no null check.
   */
  public static void injectApplicationScope(WXPayEntryActivity instance,
      CoroutineScope applicationScope) {
    instance.applicationScope = applicationScope;
  }
}
