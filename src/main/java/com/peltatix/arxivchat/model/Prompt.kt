/*
 * Groups a prompt's text with a title and a description, all required strings.
 */
package com.peltatix.arxivchat.model

data class Prompt(
    val title: String,
    val desc: String,
    val prompt: String
)
