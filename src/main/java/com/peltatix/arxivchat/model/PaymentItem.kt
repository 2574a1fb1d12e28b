/*
 * Describes a purchasable item whose price is text; subject is required but nullable, while badge
 * and both channel product ids default to null.
 */
package com.peltatix.arxivchat.model

data class PaymentItem(
    val id: String,
    val title: String,
    val desc: String,
    val price: String,
    val subject: String?,
    val badge: String? = null,
    val alipayProductId: String? = null,
    val wechatProductId: String? = null
)
