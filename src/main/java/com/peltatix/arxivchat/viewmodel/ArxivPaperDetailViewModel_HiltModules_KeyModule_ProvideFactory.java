package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Stateless, so create() always returns the one shared instance.
 */
public final class ArxivPaperDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivPaperDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivPaperDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization builds the instance lazily and only once, with no explicit locking.
   */
  private static final class InstanceHolder {
    private static final ArxivPaperDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivPaperDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
