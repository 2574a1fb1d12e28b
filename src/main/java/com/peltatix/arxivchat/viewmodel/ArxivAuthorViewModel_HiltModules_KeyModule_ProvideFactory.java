package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Supplies the KeyModule entry, whose value is always true.
 */
public final class ArxivAuthorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivAuthorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always returns the same shared instance, created once when the holder class is first used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivAuthorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ArxivAuthorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivAuthorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
