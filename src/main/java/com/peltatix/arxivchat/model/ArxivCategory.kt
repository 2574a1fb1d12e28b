/*
 * Category record whose displayName shows its id with a localized name.
 */
package com.peltatix.arxivchat.model

import com.peltatix.arxivchat.utils.isChinese

data class ArxivCategory(val id: String, val name: String, val zh_name: String, val parentGroup: String? = null) {
    val displayName: String
        get() {
            val localizedName = if (isChinese()) {
                zh_name
            } else {
                name
            }
            // A blank localized name yields the bare id; otherwise, e.g., "cs.AI (Artificial
            // Intelligence)".
            return if (localizedName.isNotBlank()) {
                "$id ($localizedName)"
            } else {
                id
            }
        }
}
