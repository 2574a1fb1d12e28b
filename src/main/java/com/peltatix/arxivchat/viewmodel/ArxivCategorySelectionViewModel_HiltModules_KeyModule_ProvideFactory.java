package com.peltatix.arxivchat.viewmodel;

import dagger.internal.Factory;

/**
 * Factory for the KeyModule entry. get() always returns true.
 */
public final class ArxivCategorySelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArxivCategorySelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns one shared instance, set up when the holder class is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArxivCategorySelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ArxivCategorySelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArxivCategorySelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
