/*
 * Holds a user's membership state, read by Gson from the JSON keys active, type and expire_at.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

data class MembershipInfo(
    @SerializedName("active") val isVip: Boolean,
    @SerializedName("type") val vipType: String?,
    @SerializedName("expire_at") val expireDate: String?,
    val source: PaymentChannel? = null // 区分来源
)
