/*
 * Shows the latest arXiv papers as a pager with one page per subscribed subject plus a leading
 * "all" page, or a clickable hint when there is no user or no subject. The tab row and the pager
 * share one PagerState, so tapping a tab scrolls the pager and swiping the pager moves the tab
 * selection. Each page gets its own ArxivLatestViewModel, cached by page name and built from the
 * database and repository taken from Hilt holders. The page's paging flow and daily summaries are
 * then handed to ArxivTabPage.
 */
package com.peltatix.arxivchat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.ui.theme.getHomeCategoryText
import com.peltatix.arxivchat.viewmodel.ArxivLatestViewModel
import com.peltatix.arxivchat.viewmodel.ArxivLatestViewModelFactory
import com.peltatix.arxivchat.views.ArxivTabPage
import kotlinx.coroutines.launch

@Composable
fun ArxivLatestPage(
    subjects: List<String>,
    navigateToSearch: (String) -> Unit = {},
    onClick: (ArxivPaper) -> Unit,
    onShowCategorySelection: () -> Unit,
    onEmptyHintClick: () -> Unit = {},
    onDailyReportLimitReached: () -> Unit = {},
) {
    // Widths of 360dp or less count as compact. For example, a 360dp screen gets 13sp tab text,
    // 34dp tabs and a 2dp gap above the pager, while 361dp gets 15sp, 38dp and 4dp.
    val isCompact = LocalConfiguration.current.screenWidthDp <= 360
    val categoryTabFontSize = if (isCompact) 13.sp else 15.sp
    val categoryTabHeight = if (isCompact) 34.dp else 38.dp
    // Recomposes whenever the current user changes, so logging in or out swaps between the pager
    // and the empty hint.
    val user by ArxivUserManager.currentUser.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    val db = hiltViewModel<DatabaseHolder>().db
    val repository = hiltViewModel<RepositoryHolder>().repository

    // A missing user or an empty subject list both lead to the same hint.
    if (user != null && subjects.isNotEmpty()) {
        // Index 0 is always the "all" page, so subject i sits at pager index i + 1.
        val pages = listOf(stringResource(R.string.all)) + subjects
        val pagerState = rememberPagerState(pageCount = { pages.size })

        // Lazily created ArxivLatestViewModel per subject
        val viewModelsMap = remember { mutableStateMapOf<String, ArxivLatestViewModel>() }

        Column(
            modifier = Modifier.background(colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The weight lets the tabs scroll in the leftover width, keeping the add button
                // pinned at the row's end. With the indicator and divider emptied, the selected
                // tab is marked only by its text color.
                ScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier = Modifier.weight(1f),
                    edgePadding = 0.dp,
                    containerColor = colorScheme.background,
                    contentColor = colorScheme.onBackground,
                    indicator = {},
                    divider = {},
                ) {
                    pages.forEachIndexed { index, subject ->
                        val isSelected = pagerState.currentPage == index
                        Tab(
                            selected = isSelected,
                            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                            modifier = Modifier.height(categoryTabHeight),
                            text = {
                                Text(
                                    text = subject,
                                    color = if (isSelected) Color(0xFF2F9FF8) else getHomeCategoryText(colorScheme),
                                    fontSize = categoryTabFontSize,
                                )
                            },
                        )
                    }
                }
                IconButton(onClick = onShowCategorySelection) {
                    Icon(
                        imageVector = Icons.Outlined.Add,
                        contentDescription = "添加分类",
                        tint = colorScheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(modifier = Modifier.height(if (isCompact) 2.dp else 4.dp))
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                val pageName = pages[page]
                // The cache is keyed by page name, so duplicate subjects share one view model. On
                // a later recomposition an existing entry is returned and no new viewModel lookup
                // happens.
                val viewModel =
                    viewModelsMap.getOrPut(pageName) {
                        // The "all" page queries without a category filter
                        val category = if (pageName != "全部" && pageName != "All") pageName else ""
                        // The store key includes the category, so each subject keeps a separate
                        // instance in the owner's store. The factory is used only when no instance
                        // with that key exists yet.
                        viewModel<ArxivLatestViewModel>(
                            key = "latest_$category",
                            factory =
                                ArxivLatestViewModelFactory(
                                    db,
                                    repository,
                                    category,
                                ),
                        )
                    }

                val lazyPagingItems = viewModel.pager.collectAsLazyPagingItems()
                val dailySummaries by viewModel.dailySummaries.collectAsState()

                ArxivTabPage(
                    items = lazyPagingItems,
                    dailySummaries = dailySummaries,
                    stateKey = "latest_$pageName",
                    navigateToSearch = { navigateToSearch(pageName) },
                    onClick = onClick,
                    onDailyReportLimitReached = onDailyReportLimitReached,
                )
            }
        }
    } else {
        EmptyHint(
            stringResource(R.string.no_subscription),
            stringResource(R.string.login_to_subscribe),
            onEmptyHintClick,
        )
    }
}

@Composable
fun EmptyHint(
    text: String,
    subText: String,
    onClick: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // clickable is applied before padding, so taps anywhere in the full area, including the 24dp
    // margin, trigger onClick.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .clickable(onClick = onClick)
                .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = colorScheme.onSurfaceVariant, fontSize = 16.sp)
        Spacer(modifier = Modifier.height(8.dp))
        Text(subText, color = colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }
}
