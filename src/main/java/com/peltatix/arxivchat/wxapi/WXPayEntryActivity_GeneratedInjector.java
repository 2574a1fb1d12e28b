package com.peltatix.arxivchat.wxapi;

/**
 * Entry point through which a component fills this activity's injected fields.
 */
public interface WXPayEntryActivity_GeneratedInjector {
  void injectWXPayEntryActivity(WXPayEntryActivity wXPayEntryActivity);
}
