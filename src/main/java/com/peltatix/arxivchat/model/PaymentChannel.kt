/*
 * Lists the three payment channels, in the order GooglePlay, Alipay, WeChat.
 */
package com.peltatix.arxivchat.model

enum class PaymentChannel { GooglePlay, Alipay, WeChat }
