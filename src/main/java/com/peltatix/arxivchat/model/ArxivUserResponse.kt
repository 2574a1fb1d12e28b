/*
 * Wraps an optional user with a message and status, all nullable.
 */
package com.peltatix.arxivchat.model

data class ArxivUserResponse(
    val data: ArxivUser?,
    val message: String?,
    val status: Int?
)
