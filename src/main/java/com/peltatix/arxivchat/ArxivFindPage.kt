/*
 * Shows the paged "find" paper list by handing its items to the shared paper list view. The fixed
 * "find_list" tag is its only difference from ArxivHotPage.
 */
package com.peltatix.arxivchat

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.room.entity.FindPaperEntity
import com.peltatix.arxivchat.views.ArxivPaperListContent

@Composable
fun ArxivFindPage(
    items: LazyPagingItems<out FindPaperEntity>,
    modifier: Modifier = Modifier,
    onClick: (ArxivPaper) -> Unit
) {
    // Clicks pass straight through, so the caller decides what opening a paper does.
    ArxivPaperListContent(
        items = items,
        modifier = modifier,
        category = "find_list",
        onClick = onClick
    )
}
