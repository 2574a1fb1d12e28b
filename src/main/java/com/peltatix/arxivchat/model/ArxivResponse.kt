/*
 * Same nullable envelope as ArxivPaperResponse, but carrying ArxivData instead.
 */
package com.peltatix.arxivchat.model

data class ArxivResponse(
    val data: ArxivData?,
    val message: String?,
    val status: Int?
)
