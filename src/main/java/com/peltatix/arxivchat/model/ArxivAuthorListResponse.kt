/*
 * Every field is nullable, so callers must null-check each one.
 */
package com.peltatix.arxivchat.model

data class ArxivAuthorListResponse(val data: ArxivData?, val message: String?, val status: Int?)
