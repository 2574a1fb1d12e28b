package com.peltatix.arxivchat.model

/**
 * Represents the overall stream response structure.
 */
data class ChatStreamResponse(
    val choices: List<Choice> // List of choices
)
