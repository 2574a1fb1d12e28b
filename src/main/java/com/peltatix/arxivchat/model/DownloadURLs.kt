/*
 * Holds two optional PDF links that default to null; the dual_pdf and mono_pdf key names take
 * effect only under Gson.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class DownloadURLs(
    @SerializedName("dual_pdf") val dualPdf: String? = null,
    @SerializedName("mono_pdf") val monoPdf: String? = null
)
