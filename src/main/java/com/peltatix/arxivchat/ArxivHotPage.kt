/*
 * Shows the paged "hot" paper list by handing its items to the shared paper list view. The fixed
 * "hot_list" tag is its only difference from ArxivFindPage.
 */
package com.peltatix.arxivchat

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.room.entity.HotPaperEntity
import com.peltatix.arxivchat.views.ArxivPaperListContent

@Composable
fun ArxivHotPage(
    items: LazyPagingItems<out HotPaperEntity>,
    modifier: Modifier = Modifier,
    onClick: (ArxivPaper) -> Unit
) {
    // Items come from HotPaperEntity pages; the list view gets no other data source.
    ArxivPaperListContent(
        items = items,
        modifier = modifier,
        category = "hot_list",
        onClick = onClick
    )
}
