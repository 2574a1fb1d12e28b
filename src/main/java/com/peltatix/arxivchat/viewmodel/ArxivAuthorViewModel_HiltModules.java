package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two modules. The private constructor stops anyone creating an instance.
 */
public final class ArxivAuthorViewModel_HiltModules {
  private ArxivAuthorViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers ArxivAuthorViewModel by mapping its class key to true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivAuthorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map. Its key must match the key in KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ArxivAuthorViewModel.class)
    public abstract ViewModel binds(ArxivAuthorViewModel vm);
  }
}
