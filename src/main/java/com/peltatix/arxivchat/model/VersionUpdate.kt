/*
 * Plain value holder for an update notice: title, description, target version, a forced-update
 * flag and a message number.
 */
package com.peltatix.arxivchat.model

data class VersionUpdate(
    val title: String,
    val description: String,
    val forceUpdate: Boolean,
    val version: String,
    val messageNo: String
)
