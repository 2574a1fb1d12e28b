package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Factory for the KeyModule entry, which is always true.
 */
public final class ArxivLoginViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivLoginViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always returns the single instance that the holder class creates on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivLoginViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ArxivLoginViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivLoginViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
