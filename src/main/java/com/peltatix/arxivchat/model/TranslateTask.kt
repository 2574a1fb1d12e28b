/*
 * Holds one translation job's data parsed from JSON: its id, title, status, language pair,
 * metadata, timestamps and optional file and download links.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class TranslateTask(
    @SerializedName("job_id") val id: String,
    val title: String? = "Untitled Paper",
    val status: String? = "UNKNOWN",
    @SerializedName("lang_in") val langIn: String? = "EN",
    @SerializedName("lang_out") val langOut: String? = "ZH",
    val meta: TranslateMeta,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("expires_at") val expiresAt: String?=null,
    @SerializedName("file_url") val fileUrl: String?=null,
    @SerializedName("download_urls") val downloadUrls: DownloadURLs?=null
)
