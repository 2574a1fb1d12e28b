/*
 * Defines the Room row for the latest_papers table, with the same CommonPaperEntity fields as the
 * hot papers row but no ordering column.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.peltatix.arxivchat.model.UserOpt

/**
 * A plain class, so no equals or copy is generated; every caller must pass subject because it has
 * no default.
 */
@Entity(tableName = "latest_papers")
class LatestPaperEntity(
    @PrimaryKey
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
    override var subject: String
) : CommonPaperEntity
