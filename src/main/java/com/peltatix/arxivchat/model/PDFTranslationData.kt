/*
 * Serializable holder pairing a list of translate tasks with a separate total count.
 */
package com.peltatix.arxivchat.model

import kotlinx.serialization.Serializable

@Serializable
data class PDFTranslationData(
    val items: List<TranslateTask>,
    val total: Int,
)
