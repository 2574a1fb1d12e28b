/*
 * Wraps a single message's text, which may be null.
 */
package com.peltatix.arxivchat.model

data class Message(val content: String?,
    )
