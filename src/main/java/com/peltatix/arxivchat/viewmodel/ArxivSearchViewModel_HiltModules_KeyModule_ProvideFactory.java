package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * create() never makes a new object; all callers share one instance.
 */
public final class ArxivSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy, single creation through class initialization, with no extra locking.
   */
  private static final class InstanceHolder {
    private static final ArxivSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
