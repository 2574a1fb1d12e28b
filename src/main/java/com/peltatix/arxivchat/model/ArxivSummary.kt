package com.peltatix.arxivchat.model

/**
 * ArxivSummary
 *
 * 论文总结数据类
 */
data class ArxivSummary(
    val date: String?,
    val subject: String?,
    val summary: String?,
)
