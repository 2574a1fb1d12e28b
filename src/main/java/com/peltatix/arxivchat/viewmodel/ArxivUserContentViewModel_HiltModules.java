package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ArxivUserContentViewModel with Hilt's view model lookup; holds no state.
 */
public final class ArxivUserContentViewModel_HiltModules {
  private ArxivUserContentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map, keyed by its class, for lookup by class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivUserContentViewModel.class)
    public abstract ViewModel binds(ArxivUserContentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; the entry only marks the key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivUserContentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
