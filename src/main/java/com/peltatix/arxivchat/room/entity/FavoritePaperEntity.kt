/*
 * Maps a favourited paper to a row of the paper_favorite table and implements CommonPaperEntity so
 * it can be handled like the other paper entities. Unlike the interface defaults, it keeps
 * author_id and author_name as real columns. It also adds order_index, a column outside the
 * interface.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.peltatix.arxivchat.model.UserOpt

/**
 * With id as the sole primary key, the table holds at most one row per paper id; whether a
 * repeated insert replaces or fails is set by the DAO's conflict strategy.
 */
@Entity(
    tableName = "paper_favorite",
    primaryKeys = ["id"]
)
data class FavoritePaperEntity(
    @ColumnInfo(name = "id") override val id: Int,
    @ColumnInfo(name = "title") override val title: String?,
    @ColumnInfo(name = "zn_title") override val znTitle: String?,
    @ColumnInfo(name = "en_summary") override val enSummary: String?,
    @ColumnInfo(name = "zh_summary") override val zhSummary: String?,
    @ColumnInfo(name = "detail_link") override val detailLink: String?,
    @ColumnInfo(name = "pdf") override val pdf: String?,
    @ColumnInfo(name = "subjects") override val subjects: String?,
    @ColumnInfo(name = "des") override val des: String?,
    @ColumnInfo(name = "second_cat") override val secondCat: String?,
    @ColumnInfo(name = "comments") override val comments: String?,
    @ColumnInfo(name = "cite_as") override val citeAs: String?,
    @ColumnInfo(name = "timestamp") override val timestamp: Long?,
    @ColumnInfo(name = "reading_time") override val readingTime: Int?,
    @Ignore override val userOpt: UserOpt? = null,
    @ColumnInfo(name = "subject") override var subject: String = "",
    @ColumnInfo(name = "author_id") override var author_id: Int?,
    @ColumnInfo(name = "author_name") override var author_name: String?,
    @ColumnInfo(name = "order_index") val orderIndex: Int
) : CommonPaperEntity
