/*
 * Builds a new RepositoryHolder on each get() call, passing the DataRepository that the injected
 * Provider supplies at that moment; the static create and newInstance methods offer the same
 * construction without a factory instance.
 */
package com.peltatix.arxivchat;

import com.peltatix.arxivchat.network.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryHolder_Factory implements Factory<RepositoryHolder> {
  private final Provider<DataRepository> repositoryProvider;

  public RepositoryHolder_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RepositoryHolder get() {
    // The provider is queried on every call, so whether holders share one repository depends on
    // how that provider is bound.
    return newInstance(repositoryProvider.get());
  }

  public static RepositoryHolder_Factory create(Provider<DataRepository> repositoryProvider) {
    return new RepositoryHolder_Factory(repositoryProvider);
  }

  public static RepositoryHolder newInstance(DataRepository repository) {
    return new RepositoryHolder(repository);
  }
}
