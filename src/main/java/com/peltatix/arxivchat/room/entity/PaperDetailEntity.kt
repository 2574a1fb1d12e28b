/*
 * Room table row holding one paper's detail, keyed by its integer id.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.peltatix.arxivchat.model.UserOpt

/**
 * Every column except id may be null, and userOpt defaults to null; znDes is the only field that
 * can be reassigned after construction.
 */
@Entity(tableName = "paper_detail_table")
class PaperDetailEntity(
    @PrimaryKey val id: Int,
    val title: String?,
    val znTitle: String?,
    val enSummary: String?,
    val zhSummary: String?,
    val detailLink: String?,
    val pdf: String?,
    val subjects: String?,
    val des: String?,
    var znDes: String?,
    val secondCat: String?,
    val comments: String?,
    val citeAs: String?,
    val timestamp: Long?,
    val readingTime: Int?,
    val userOpt: UserOpt? = null,
    val submissionHistoryJson: String?,
    val authorsJson: String?
)
