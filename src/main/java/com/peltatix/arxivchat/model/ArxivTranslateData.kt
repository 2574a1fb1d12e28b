package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

/**
 * ArxivTranslateData
 *
 * 返回的最终翻译数据
 */
data class ArxivTranslateData(
    @SerializedName("translated_text")
    val translatedText: String,
)
