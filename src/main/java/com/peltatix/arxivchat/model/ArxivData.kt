/*
 * Carries one listing's paging fields, its papers and its summaries, and every field may be null.
 */
package com.peltatix.arxivchat.model

data class ArxivData(
    val author_id: Int?,
    val cat: String?,
    val page: Int?,
    val per_page: Int?,
    val papers: List<ArxivPaper>?,
    val summaries: List<ArxivSummary>?
)
