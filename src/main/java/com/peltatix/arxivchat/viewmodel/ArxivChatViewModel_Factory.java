/*
 * Creates ArxivChatViewModel objects from three providers: the PaperDataBase, the DataRepository
 * and a SavedStateHandle. get resolves all three in database, repository, handle order and
 * forwards them to newInstance, whose parameters follow the constructor's order. The static create
 * method builds an identical factory from the same providers.
 */
package com.peltatix.arxivchat.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.peltatix.arxivchat.network.DataRepository;
import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArxivChatViewModel_Factory implements Factory<ArxivChatViewModel> {
  private final Provider<PaperDataBase> dbProvider;

  private final Provider<DataRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ArxivChatViewModel_Factory(Provider<PaperDataBase> dbProvider,
      Provider<DataRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.dbProvider = dbProvider;
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ArxivChatViewModel get() {
    return newInstance(dbProvider.get(), repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ArxivChatViewModel_Factory create(Provider<PaperDataBase> dbProvider,
      Provider<DataRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ArxivChatViewModel_Factory(dbProvider, repositoryProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model directly, without
   * providers. The arguments cannot be passed in the wrong order, because each has a distinct type
   * and a swap would not compile.
   */
  public static ArxivChatViewModel newInstance(PaperDataBase db, DataRepository repository,
      SavedStateHandle savedStateHandle) {
    return new ArxivChatViewModel(db, repository, savedStateHandle);
  }
}
