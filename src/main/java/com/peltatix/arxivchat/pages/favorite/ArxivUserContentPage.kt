/*
 * Shows the user's saved content as a pill-shaped tab row above a swipeable pager. It reads the
 * locale and screen width to choose the tabs and sizes. Favorites and reading history come from
 * the view model as paging lists and are collected once at this level. Each tab chip and the pager
 * share one pager state, so tapping a chip scrolls the pager and swiping moves the highlight. The
 * view model's refresh flag reloads both lists and is then cleared.
 */
package com.peltatix.arxivchat.pages.favorite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.ui.theme.getHomeCategoryText
import com.peltatix.arxivchat.ui.theme.getHomeTopTabBackground
import com.peltatix.arxivchat.ui.theme.getHomeTopTabSelectedBackground
import kotlinx.coroutines.launch

/**
 * 用户内容页面组件
 * 包含我的收藏、浏览历史等标签页
 */
@Composable
fun ArxivUserContentPage(
    state: ArxivUserContentPageState,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    val language = configuration.locales[0].language
    val isChineseUi = language.startsWith("zh")
    // Widths of 360dp or less count as compact. For example, a 360dp screen gets 10dp side
    // padding, a 50dp tab row and 38dp chips, while a 411dp screen gets 14dp, 58dp and 44dp.
    val isCompactWidthScreen = configuration.screenWidthDp <= 360
    val horizontalPadding = if (isCompactWidthScreen) 10.dp else 14.dp
    val tabHeight = if (isCompactWidthScreen) 50.dp else 58.dp
    val tabChipHeight = if (isCompactWidthScreen) 38.dp else 44.dp

    // Both lists are collected here rather than inside their pages, so the refresh effect below
    // holds the same items the pages display.
    val favoritePagingItems =
        state.viewModel.favoritePapers.collectAsLazyPagingItems()
    val historyPagingItems =
        state.viewModel.readHistoryPapers.collectAsLazyPagingItems()
    val refreshTrigger by state.viewModel.refreshTrigger.collectAsState()

    val colorScheme = MaterialTheme.colorScheme

    // Only the resource ids are remembered, keyed on the language check, because stringResource is
    // composable and cannot be called inside remember's calculation. The list has three entries
    // for a Chinese locale and two otherwise.
    val tabs = remember(isChineseUi) {
        buildList {
            add(R.string.tab_my_favorites)
            add(R.string.tab_browsing_history)
            if (isChineseUi) {
                add(R.string.translate_history)
            }
        }
    }.map { tab -> stringResource(tab) }

    // The page count is a lambda reading the tab list, so the pager follows the tab list when it
    // grows or shrinks.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    val coroutineScope = rememberCoroutineScope()

    // Setting the flag back to false after refreshing lets a later true change the key and run
    // this effect again. Without the reset, a second request would leave the key unchanged and
    // nothing would reload.
    LaunchedEffect(refreshTrigger) {
        if (refreshTrigger) {
            favoritePagingItems.refresh()
            historyPagingItems.refresh()
            state.viewModel.refreshTrigger.value = false
        }
    }
    // Keep the current page in range when the tab list shrinks
    LaunchedEffect(tabs.size) {
        // For example, if the pager is on page 2 and the locale stops being Chinese, the tab list
        // drops to two entries and the pager jumps to page 1.
        if (pagerState.currentPage >= tabs.size) {
            pagerState.scrollToPage(tabs.lastIndex)
        }
    }

    Column(
        modifier = modifier
            .padding(horizontal = horizontalPadding, vertical = 0.dp)
            .background(colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(if (isCompactWidthScreen) 4.dp else 6.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(tabHeight)
                .clip(RoundedCornerShape(30.dp))
                .background(getHomeTopTabBackground(colorScheme))
                .padding(horizontal = 6.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selection is read from the pager's current page, so a swipe updates the highlighted
            // chip without any separate selection state.
            tabs.forEachIndexed { index, tab ->
                val isSelected = pagerState.currentPage == index
                Surface(
                    onClick = {
                        coroutineScope.launch {
                            // Scrolling to a page is a suspend call, so it runs in a scope
                            // remembered across recompositions instead of in the click lambda
                            // itself.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = CircleShape,
                    color = if (isSelected) getHomeTopTabSelectedBackground(colorScheme) else Color.Transparent
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(tabChipHeight)
                            .padding(
                                horizontal = if (isCompactWidthScreen) 4.dp else 8.dp,
                                vertical = 0.dp
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = tab,
                            color = if (isSelected) colorScheme.onBackground else getHomeCategoryText(
                                colorScheme
                            ),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(if (isCompactWidthScreen) 8.dp else 10.dp))

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { pageIndex ->
            when (pageIndex) {
                // Page indices match the order in which the tab labels were added, so index 0 is
                // favorites and index 1 is browsing history.
                0 -> ArxivFavoritesPage(
                    favoritePagingItems,
                    state.onPaperClick
                )

                1 -> ArxivHistoryPage(
                    historyPagingItems,
                    state.onPaperClick
                )

                // A third page exists only when the tab list has three entries, which happens only
                // for a Chinese locale. That page draws the content slot supplied by the page
                // state.
                2 -> {
                    if (isChineseUi) {
                        state.translateHistoryContent()
                    } else {
                        ArxivHistoryPage(
                            historyPagingItems,
                            state.onPaperClick
                        )
                    }
                }
            }
        }
    }
}
