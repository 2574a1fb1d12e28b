package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Holds no state, so one instance serves every create() call.
 */
public final class ArxivPayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivPayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivPayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created once, on first use of create().
   */
  private static final class InstanceHolder {
    private static final ArxivPayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivPayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
