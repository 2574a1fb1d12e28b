/*
 * Carries a message's title, description and messageNo, all as non-null strings.
 */
package com.peltatix.arxivchat.model

data class MessageInfo(
    val title: String,
    val description: String,
    val messageNo: String
)
