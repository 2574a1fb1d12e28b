/*
 * Wraps papers.retry() as a function object, so a click handler can retry failed page loads.
 */
package com.peltatix.arxivchat.views

import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.room.entity.CommonPaperEntity

internal class RetryItemsAction(private val papers: LazyPagingItems<out CommonPaperEntity>) : () -> Unit {
    override fun invoke() {
        papers.retry()
    }
}
