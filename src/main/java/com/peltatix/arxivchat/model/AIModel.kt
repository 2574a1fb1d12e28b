/*
 * Groups a model name with its endpoint URL and key.
 */
package com.peltatix.arxivchat.model

data class AIModel(val model: String, val url: String,val key: String)
