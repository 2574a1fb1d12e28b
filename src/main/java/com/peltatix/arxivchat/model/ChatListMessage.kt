/*
 * Holds one chat entry whose id, text and isUser can change; isThinking cannot.
 */
package com.peltatix.arxivchat.model

data class ChatListMessage(
    var id: String,
    var message: String,
    var isUser: Boolean,
    val isThinking: Boolean = false,
)
