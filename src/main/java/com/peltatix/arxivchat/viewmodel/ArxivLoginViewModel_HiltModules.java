package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArxivLoginViewModel_HiltModules {
  private ArxivLoginViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers ArxivLoginViewModel by mapping its class key to true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArxivLoginViewModel.class)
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
    @LazyClassKey(ArxivLoginViewModel.class)
    public abstract ViewModel binds(ArxivLoginViewModel vm);
  }
}
