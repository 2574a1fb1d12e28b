/*
 * Turns a lazy-list index into an item key by applying the key function to the task at that index.
 */
package com.peltatix.arxivchat.pages

import com.peltatix.arxivchat.model.TranslateTask

class TranslateHistoryItemKey(
    private val key: (TranslateTask) -> Any,
    private val items: List<TranslateTask>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
