/*
 * Gson maps capitalized JSON keys, including the spaced "Publish Time", onto this history entry's
 * fields.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

data class SubmissionHistory(
    @SerializedName("Version") val version: String,
    @SerializedName("Publish Time") val publishTime: Long,
    @SerializedName("Size") val size: String
)
