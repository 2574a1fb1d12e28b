package com.peltatix.arxivchat.model

/**
 * Represents the incremental content in a streaming response.
 */
data class Delta(
    val content: String? // The partial content string, nullable
)
