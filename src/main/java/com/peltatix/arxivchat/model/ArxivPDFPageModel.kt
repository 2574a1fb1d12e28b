/*
 * Holds the extracted text of one page, tagged with its page number.
 */
package com.peltatix.arxivchat.model

data class ArxivPDFPageModel(
    val pageNumber: Int,
    val content: String
)
