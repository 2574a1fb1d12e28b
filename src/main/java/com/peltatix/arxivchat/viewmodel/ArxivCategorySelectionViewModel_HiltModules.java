package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArxivCategorySelectionViewModel_HiltModules {
  private ArxivCategorySelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers ArxivCategorySelectionViewModel by mapping its class key to true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivCategorySelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map. Its key must stay the same as the one used in
     * KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivCategorySelectionViewModel.class)
    public abstract ViewModel binds(ArxivCategorySelectionViewModel vm);
  }
}
