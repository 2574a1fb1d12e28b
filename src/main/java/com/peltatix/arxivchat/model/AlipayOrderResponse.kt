/*
 * Alipay order reply; outTradeNo is the only non-null field.
 */
package com.peltatix.arxivchat.model

data class AlipayOrderResponse(
    val gateway: String?,
    val orderString: String?,
    val outTradeNo: String,
    val message: String?,
    val status: String?
)
