/*
 * Selects which of three math image variants to use.
 */
package com.peltatix.arxivchat.viewmodel

enum class MathImageType {
    ORIGINAL,
    TRANSLATED,
    SUMMARY
}
