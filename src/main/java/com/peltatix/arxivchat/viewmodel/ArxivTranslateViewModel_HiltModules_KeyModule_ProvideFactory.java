package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Stateless factory; create() always hands back the single shared instance.
 */
public final class ArxivTranslateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivTranslateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivTranslateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created lazily on first create() call, exactly once, via class initialization.
   */
  private static final class InstanceHolder {
    private static final ArxivTranslateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivTranslateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
