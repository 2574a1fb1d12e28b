package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Holds no state, so create() returns one shared instance.
 */
public final class ArxivUserContentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivUserContentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivUserContentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization creates the instance once, on first use.
   */
  private static final class InstanceHolder {
    private static final ArxivUserContentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivUserContentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
