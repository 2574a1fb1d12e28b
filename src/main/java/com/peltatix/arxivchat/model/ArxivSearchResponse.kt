package com.peltatix.arxivchat.model

/**
 * ArxivSearchResponse
 *
 * 学术搜索返回
 */
data class ArxivSearchResponse(
    val data: List<ArxivPaper>?,
    val message: String?,
    val status: Int?,
)
