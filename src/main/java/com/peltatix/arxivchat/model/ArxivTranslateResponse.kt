package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

/**
 * ArxivTranslateResponse
 *
 * 翻译返回数据
 */
data class ArxivTranslateResponse(
    /**
     * 状态码
     */
    @SerializedName("error_code")
    val errorCode: Int,
    val data: ArxivTranslateData?,
)
