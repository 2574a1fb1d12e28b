/*
 * Holds one record of four required strings for kotlinx.serialization.
 */
package com.peltatix.arxivchat.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails on any missing key.
 */
@Serializable
data class JsonSecondCategoryData(
    val name: String,
    val id: String,
    val zh_name: String,
    val objectId: String
)
