/*
 * Holds only a system prompt string, with no user prompts.
 */
package com.peltatix.arxivchat.model

data class AISummaryPrompts(val system: String)
