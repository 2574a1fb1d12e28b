/*
 * Holds one arXiv paper as Gson decodes it: @SerializedName maps snake_case JSON keys onto
 * properties, while unannotated ones such as cite_as or secondCat are read under their own names.
 */
package com.peltatix.arxivchat.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * totalHotCount stays a raw JsonElement, so the field decodes whatever JSON shape it has; userOpt
 * is the only var, so it can be replaced in place.
 */
data class ArxivPaper(
    val id: Int,
    val title: String?,
    @SerializedName("en_summary") val enSummary: String?,
    @SerializedName("zh_summary") val zhSummary: String?,
    @SerializedName("zn_title") val znTitle: String?,
    @SerializedName("detail_link") val detailLink: String?,
    val pdf: String?,
    val subjects: String?,
    val des: String?,
    @SerializedName("zn_des") val znDes: String?,
    val secondCat: String?,
    val comments: String?,
    @SerializedName("total_hot_count") val totalHotCount: JsonElement? = null,
    val cite_as: String?,
    val submission_history: List<SubmissionHistory>?,
    val authors: List<String>?,
    val timestamp: Long?,
    @SerializedName("reading_time") val readingTime: Int?,
    @SerializedName("user_opt") var userOpt: UserOpt?, // 用户操作状态
    @SerializedName("author_name") val authorName: String?,
    @SerializedName("author_id") val authorId: Int?
)
