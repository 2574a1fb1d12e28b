/*
 * Serializable envelope wrapping translation task data together with a message string and numeric
 * status.
 */
package com.peltatix.arxivchat.model

import kotlinx.serialization.Serializable

@Serializable
data class PDFTranslationResponse(
    val message: String,
    val data: PDFTranslationData,
    val status: Int,
)
