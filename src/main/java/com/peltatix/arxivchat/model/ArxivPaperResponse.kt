/*
 * Wraps a single ArxivPaper with the server message and status, all nullable.
 */
package com.peltatix.arxivchat.model

data class ArxivPaperResponse(
    val data: ArxivPaper?,
    val message: String?,
    val status: Int?
)
