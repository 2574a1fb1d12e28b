package com.peltatix.arxivchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RepositoryHolder_HiltModules {
  private RepositoryHolder_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds RepositoryHolder to the ViewModel multibinding map. The lazy class key avoids
     * referencing the class until a lookup asks for it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RepositoryHolder.class)
    public abstract ViewModel binds(RepositoryHolder viewmodel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Matching key entry for the same class. Its value is always true and only marks the class as
     * present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RepositoryHolder.class)
    public static boolean provide() {
      return true;
    }
  }
}
