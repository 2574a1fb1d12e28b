/*
 * kotlinx.serialization model of translation state, where missing fields default to empty strings
 * and zero progress.
 */
package com.peltatix.arxivchat.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslateMeta(
    val detail: String? = "",    // 反馈
    val status: String? = "",    // 状态
    val progress: Int = 0        // 进度
)
