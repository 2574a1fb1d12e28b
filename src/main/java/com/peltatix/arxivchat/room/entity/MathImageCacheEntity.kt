/*
 * Maps a paper's detail link, type and theme to a cached image file path in Room.
 */
package com.peltatix.arxivchat.room.entity

import androidx.room.Entity

/**
 * The composite key keeps one row per link, type and theme.
 */
@Entity(tableName = "math_image_cache", primaryKeys = ["detailLink", "type", "theme"])
data class MathImageCacheEntity(
    val detailLink: String,
    val type: String,
    val theme: String,
    val imagePath: String
)
