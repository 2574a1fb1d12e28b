/*
 * Pairs a role string with content text; both are required and immutable.
 */
package com.peltatix.arxivchat.model

data class ChatMessage(
    val role: String,
    val content: String
)
