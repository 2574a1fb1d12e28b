package com.peltatix.arxivchat.network;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * 提供微信API实例的工厂
 */
public final class WeChatModule_ProvideIWXAPIFactory implements Factory<IWXAPI> {
  private final Provider<Context> contextProvider;

  public WeChatModule_ProvideIWXAPIFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IWXAPI get() {
    // The context is resolved per call, so each get() asks the module for an IWXAPI again.
    return provideIWXAPI(contextProvider.get());
  }

  public static WeChatModule_ProvideIWXAPIFactory create(Provider<Context> contextProvider) {
    return new WeChatModule_ProvideIWXAPIFactory(contextProvider);
  }

  public static IWXAPI provideIWXAPI(Context context) {
    // A null API from the module fails here rather than reaching the injection sites.
    return Preconditions.checkNotNullFromProvides(WeChatModule.INSTANCE.provideIWXAPI(context));
  }
}
