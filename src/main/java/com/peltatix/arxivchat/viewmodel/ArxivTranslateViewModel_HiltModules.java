package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ArxivTranslateViewModel with Hilt's view model lookup; holds no state.
 */
public final class ArxivTranslateViewModel_HiltModules {
  private ArxivTranslateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model in the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivTranslateViewModel.class)
    public abstract ViewModel binds(ArxivTranslateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; the key's presence is the only information.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivTranslateViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
