/*
 * Renders each translate history row by taking the TranslateTask at the lazy-list index and
 * passing it to TranslateTaskCard. The item scope is not used.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.peltatix.arxivchat.model.TranslateTask

class TranslateHistoryItemContent(
    private val items: List<TranslateTask>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        TranslateTaskCard(task = task)
    }
}
