package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArxivHotViewModel_HiltModules {
  private ArxivHotViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers ArxivHotViewModel by mapping its class key to true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivHotViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map. Its key must match the KeyModule key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivHotViewModel.class)
    public abstract ViewModel binds(ArxivHotViewModel vm);
  }
}
