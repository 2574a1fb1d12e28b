/*
 * Builds the translate history LazyColumn from a State that holds the task list. It registers one
 * item per task through the index-based key, content-type and content helpers, then adds a
 * trailing spacer item.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.model.TranslateTask

class TranslateHistoryListContent(
    private val tasksState: State<List<TranslateTask>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val contentPadding = PaddingValues(start = 6.dp, top = 12.dp, end = 6.dp, bottom = 12.dp)
        
        androidx.compose.foundation.lazy.LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
        // The same list snapshot goes to all three helpers, so their indices stay consistent with
        // count.
        val tasks = tasksState.value
        // Keys are task ids, so the ids must be unique, because LazyColumn throws on duplicate
        // keys.
        items(
            count = tasks.size,
            key = TranslateHistoryItemKey({ it.id }, tasks),
            contentType = TranslateHistoryItemContentType(TranslateHistoryDefaultContentType, tasks),
            itemContent = TranslateHistoryItemContent(tasks)
        )
        
        // The spacer is an item of its own, so spacedBy adds 12dp before it. That leaves 52dp
        // after the last card, plus the 12dp bottom padding.
        item(
            content = {
                Spacer(Modifier.height(40.dp))
            }
        )
    }
    }
}
