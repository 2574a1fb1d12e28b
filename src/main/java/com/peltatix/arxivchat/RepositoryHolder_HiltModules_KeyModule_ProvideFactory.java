package com.peltatix.arxivchat;

import dagger.internal.Factory;

public final class RepositoryHolder_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RepositoryHolder_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so callers share one instance, created when the holder class is
    // first used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RepositoryHolder_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RepositoryHolder_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepositoryHolder_HiltModules_KeyModule_ProvideFactory();
  }
}
