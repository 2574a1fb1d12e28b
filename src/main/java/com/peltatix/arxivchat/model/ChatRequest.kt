/*
 * Bundles messages, model and temperature; stream is true unless given otherwise.
 */
package com.peltatix.arxivchat.model

data class ChatRequest(
    val messages: List<ChatMessage>,
    val model: String,
    val temperature: Double,
    val stream: Boolean = true
)
