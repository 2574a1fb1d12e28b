/*
 * Retries failed loads of the given paging items when invoked; its body matches RetryItemsAction.
 */
package com.peltatix.arxivchat.views

import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.room.entity.CommonPaperEntity

internal class RetryListAction(private val papers: LazyPagingItems<out CommonPaperEntity>) : () -> Unit {
    override fun invoke() {
        papers.retry()
    }
}
