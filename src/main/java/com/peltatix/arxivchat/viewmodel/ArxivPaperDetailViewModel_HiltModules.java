package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ArxivPaperDetailViewModel with Hilt's view model lookup; holds no state.
 */
public final class ArxivPaperDetailViewModel_HiltModules {
  private ArxivPaperDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under its class key, so it can be built by class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivPaperDetailViewModel.class)
    public abstract ViewModel binds(ArxivPaperDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; only the presence of the key matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivPaperDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
