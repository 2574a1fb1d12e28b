/*
 * Room row in the read_papers table, keyed by paper id, that exposes a paper's fields through
 * CommonPaperEntity.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.peltatix.arxivchat.model.UserOpt

/**
 * If readAt is not passed, it takes the system clock time when the instance is built, so inserting
 * a fresh instance records the current moment; subject defaults to an empty string.
 */
@Entity(tableName = "read_papers")
class ReadPaperEntity(
    @PrimaryKey override val id: Int,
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
    override var author_id: Int?,
    override var author_name: String?,
    val readAt: Long = System.currentTimeMillis()
) : CommonPaperEntity
