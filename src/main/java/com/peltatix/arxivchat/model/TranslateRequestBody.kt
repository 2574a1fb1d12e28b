/*
 * Gson reads and writes these fields under the JSON keys text, detail_link and target_lang.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

data class TranslateRequestBody(
    val text: String,
    @SerializedName("detail_link") val detailLink: String,
    @SerializedName("target_lang") val targetLang: String
)
