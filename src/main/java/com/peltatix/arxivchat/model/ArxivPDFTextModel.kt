/*
 * Wraps the page list, and ArxivPDFModel.fullText joins these pages in list order.
 */
package com.peltatix.arxivchat.model

data class ArxivPDFTextModel(
    val pages: List<ArxivPDFPageModel>

)
