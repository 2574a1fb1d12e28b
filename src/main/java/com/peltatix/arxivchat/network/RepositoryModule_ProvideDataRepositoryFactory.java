package com.peltatix.arxivchat.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * 提供DataRepository实例的工厂
 */
public final class RepositoryModule_ProvideDataRepositoryFactory implements Factory<DataRepository> {
  @Override
  public DataRepository get() {
    return provideDataRepository();
  }

  public static RepositoryModule_ProvideDataRepositoryFactory create() {
    // The factory has no dependencies, so one lazily created instance is shared by all callers.
    return InstanceHolder.INSTANCE;
  }

  public static DataRepository provideDataRepository() {
    // A null from the module throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideDataRepository());
  }

  private static final class InstanceHolder {
    private static final RepositoryModule_ProvideDataRepositoryFactory INSTANCE = new RepositoryModule_ProvideDataRepositoryFactory();
  }
}
