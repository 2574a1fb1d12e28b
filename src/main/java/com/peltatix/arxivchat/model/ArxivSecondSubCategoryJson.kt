package com.peltatix.arxivchat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ArxivSecondSubCategoryJson
 */
@Serializable
data class ArxivSecondSubCategoryJson(
    @SerialName("objectId") val objectID: String,
)
