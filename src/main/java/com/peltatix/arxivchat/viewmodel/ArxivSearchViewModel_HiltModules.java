package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ArxivSearchViewModel with Hilt's view model lookup; holds no state.
 */
public final class ArxivSearchViewModel_HiltModules {
  private ArxivSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Enters the view model into the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivSearchViewModel.class)
    public abstract ViewModel binds(ArxivSearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true every time; only the map key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivSearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
