package com.peltatix.arxivchat.network;

import android.content.Context;

import com.peltatix.arxivchat.room.database.PaperDataBase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * 提供Room数据库实例的工厂
 */
public final class DatabaseModule_ProvidePaperDataBaseFactory implements Factory<PaperDataBase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvidePaperDataBaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PaperDataBase get() {
    // Every get() calls the module again. Reuse of a single database depends on the module or on
    // the binding's scope.
    return providePaperDataBase(contextProvider.get());
  }

  public static DatabaseModule_ProvidePaperDataBaseFactory create(
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvidePaperDataBaseFactory(contextProvider);
  }

  public static PaperDataBase providePaperDataBase(Context context) {
    // Throws right away if the module returns null, because a provides method here must not yield
    // null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePaperDataBase(context));
  }
}
