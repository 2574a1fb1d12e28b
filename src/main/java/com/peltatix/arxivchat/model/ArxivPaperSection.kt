/*
 * Groups papers under one category and date with a summary; nothing nullable.
 */
package com.peltatix.arxivchat.model

data class ArxivPaperSection(
    val category: String,
    val date: String,
    val summary: String,
    val papers: List<ArxivPaper>
)
