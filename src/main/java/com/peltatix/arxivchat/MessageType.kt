package com.peltatix.arxivchat

/**
 * The kind of conversation the chat page is opened for.
 */
enum class MessageType(val type: String) {
    /** A conversation with the AI model about the paper's text. */
    LLMChat("llm_chat")
}
