package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ArxivPayViewModel with Hilt's view model lookup; holds no state.
 */
public final class ArxivPayViewModel_HiltModules {
  private ArxivPayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the class key to a factory that builds this view model.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivPayViewModel.class)
    public abstract ViewModel binds(ArxivPayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; the entry just marks the key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivPayViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
