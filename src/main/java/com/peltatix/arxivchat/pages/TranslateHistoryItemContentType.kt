/*
 * Maps a lazy-list index to a content type by applying the supplied function to the task at that
 * index.
 */
package com.peltatix.arxivchat.pages

import com.peltatix.arxivchat.model.TranslateTask

class TranslateHistoryItemContentType(
    private val contentType: (TranslateTask) -> Any?,
    private val items: List<TranslateTask>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
