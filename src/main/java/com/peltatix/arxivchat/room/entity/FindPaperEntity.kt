/*
 * Holds one paper's fields for a find result, implementing CommonPaperEntity with nullable text
 * fields and adding an orderIndex.
 */
package com.peltatix.arxivchat.room.entity

import com.peltatix.arxivchat.model.UserOpt

/**
 * As a data class, equality, hashCode and copy cover every constructor property, orderIndex
 * included; userOpt defaults to null and the mutable subject to an empty string.
 */
data class FindPaperEntity(
    override val id: Int,
    override val title: String?,
    override val znTitle: String?,
    override val enSummary: String?,
    override val zhSummary: String?,
    override val detailLink: String?,
    override val pdf: String?,
    override val subjects: String?,
    override val des: String?,
    override val secondCat: String?,
    override val comments: String?,
    override val citeAs: String?,
    override val timestamp: Long?,
    override val readingTime: Int?,
    override val userOpt: UserOpt? = null,
    override var subject: String = "",
    val orderIndex: Int
) : CommonPaperEntity
