/*
 * Holds a default search text plus a list of hot tag strings.
 */
package com.peltatix.arxivchat.model

data class SearchSettings(
    val defaultText: String,
    val hotTags: List<String>
)
