/*
 * Room row keyed by a paper's PDF link, caching its pdf and content text.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "paper_detail_pdf_info_table")
class PaperDetailPDFInfoEntity(
    @PrimaryKey val paperPDFLink: String,
    val pdf: String?,
    val content: String?
)
