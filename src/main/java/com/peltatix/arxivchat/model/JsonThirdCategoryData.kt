/*
 * Holds one third-level category decoded with kotlinx.serialization, linking to its parent
 * second-level subcategory.
 */
package com.peltatix.arxivchat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JsonThirdCategoryData(
    val arxivSecondSubCategory: ArxivSecondSubCategoryJson,
    val id: String,
    val name: String,
    @SerialName("objectId")
    val objectID: String,
    val zh_name: String
)
