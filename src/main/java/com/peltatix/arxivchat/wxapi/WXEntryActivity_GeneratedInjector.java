package com.peltatix.arxivchat.wxapi;

/**
 * Entry point through which a component fills this activity's injected fields.
 */
public interface WXEntryActivity_GeneratedInjector {
  void injectWXEntryActivity(WXEntryActivity wXEntryActivity);
}
