package com.peltatix.arxivchat.model

/**
 * Represents a single choice within the stream response.
 */
data class Choice(
    val delta: Delta?, // Delta object containing the incremental content, nullable
    val message: Message? // Message object, nullable
)
