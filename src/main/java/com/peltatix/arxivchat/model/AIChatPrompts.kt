/*
 * Pairs one system prompt string with a list of user prompts.
 */
package com.peltatix.arxivchat.model

data class AIChatPrompts(val system: String, val user: List<Prompt>)
