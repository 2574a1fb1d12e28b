/*
 * Holds the user's up, down, favorite and read flags with the up and down totals, which Gson fills
 * from snake_case JSON names.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

data class UserOpt(
    @SerializedName("down_count")
    val downCount: Int,
    @SerializedName("is_down")
    val isDown: Boolean,
    @SerializedName("is_favorite")
    val isFavorite: Boolean,
    @SerializedName("is_read")
    val isRead: Boolean,
    @SerializedName("is_up")
    val isUp: Boolean,
    @SerializedName("up_count")
    val upCount: Int
)
