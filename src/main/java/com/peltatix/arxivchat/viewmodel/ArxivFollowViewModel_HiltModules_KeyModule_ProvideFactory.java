package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Factory for the KeyModule entry. get() always returns true.
 */
public final class ArxivFollowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivFollowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always returns the single instance that the holder class creates on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivFollowViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ArxivFollowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivFollowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
