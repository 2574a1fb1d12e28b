/*
 * Pairs an S3 URL with the text extracted from that PDF.
 */
package com.peltatix.arxivchat.model

data class ArxivPDFModel(
    val s3_url: String,
    val text: ArxivPDFTextModel
) {
    /**
     * Trims each page's content and then concatenates the pages in list order with no separator.
     */
    val fullText : String
        get() = text.pages.joinToString("") { it.content.trim() }
}
