/*
 * Maps a pager index to the page shown for it and passes the caller's callbacks down. Follow and
 * Latest get their data from the caller. Discover and Hot each get their own view model through
 * Hilt and collect its pager as lazy paging items.
 */
package com.peltatix.arxivchat

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.pages.ArxivFollowPage
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.viewmodel.ArxivFindViewModel
import com.peltatix.arxivchat.viewmodel.ArxivHotViewModel

/**
 * One page of the news pager, in the order of ArxivNewsPage's tab labels: 0 Follow, 1 Latest,
 * 2 Discover, 3 Hot.
 */
@Composable
fun PagerScope.ArxivNewsPagerContent(
    page: Int,
    followPagingItems: LazyPagingItems<FollowPaperEntity>,
    navigateToDetail: (ArxivPaper) -> Unit,
    onPaperAction: (ArxivPaper) -> Unit,
    onClose: () -> Unit,
    subjects: List<String>,
    onSubjectChange: (String) -> Unit,
    onShowCategorySelection: () -> Unit,
    onDailyReportLimitReached: () -> Unit = {}
) {
    // Any index other than 0, 1 or 2 falls to the else branch, so an index of 4 or more would also
    // show Hot.
    when (page) {
        0 -> ArxivFollowPage(
            items = followPagingItems,
            onClick = navigateToDetail,
            onLongClick = onPaperAction,
            onBlankClick = onClose
        )
        // The category button and the empty-list hint both get onShowCategorySelection, so either
        // one opens the same category selection.
        1 -> ArxivLatestPage(
            subjects = subjects,
            navigateToSearch = onSubjectChange,
            onClick = navigateToDetail,
            onShowCategorySelection = onShowCategorySelection,
            onEmptyHintClick = onShowCategorySelection,
            onDailyReportLimitReached = onDailyReportLimitReached
        )
        2 -> {
            // hiltViewModel is scoped to the current ViewModelStoreOwner, so the Discover pager
            // and its loaded pages outlive this page's composition while that owner lives.
            val findViewModel = hiltViewModel<ArxivFindViewModel>()
            ArxivFindPage(findViewModel.pager.collectAsLazyPagingItems(), onClick = navigateToDetail)
        }
        else -> {
            val hotViewModel = hiltViewModel<ArxivHotViewModel>()
            ArxivHotPage(hotViewModel.pager.collectAsLazyPagingItems(), onClick = navigateToDetail)
        }
    }
}
