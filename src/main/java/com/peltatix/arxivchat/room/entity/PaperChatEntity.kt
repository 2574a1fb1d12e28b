/*
 * Stores one chat message per row, linked to a paper by its PDF link.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id default of 0 lets Room generate the key on insert, and timestamp defaults to the creation
 * time in epoch milliseconds.
 */
@Entity(tableName = "paper_chat")
data class PaperChatEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val pdf_link: String,
    val role: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
