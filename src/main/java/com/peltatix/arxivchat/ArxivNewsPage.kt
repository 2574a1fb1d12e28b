/*
 * Draws a screen with a rounded, segmented bar of four tabs above a horizontal pager, and keeps
 * the two in step through one shared pager state. The highlighted tab is read from the pager's
 * current page, so both a swipe and a tap move the highlight, and a tap only asks the pager to
 * animate to that index. Each page is handed to ArxivNewsPagerContent with its index and every
 * parameter except the modifier, so this composable itself only lays out the tabs and switches
 * pages.
 */
package com.peltatix.arxivchat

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.ui.theme.homeTopTabBackground
import com.peltatix.arxivchat.ui.theme.homeTopTabSelectedBackground
import kotlinx.coroutines.launch

@Composable
fun ArxivNewsPage(
    navigateToDetail: (ArxivPaper) -> Unit,
    onPaperAction: (ArxivPaper) -> Unit = {},
    onSubjectChange: (String) -> Unit = {},
    onClose: () -> Unit = {},
    modifier: Modifier = Modifier,
    followPagingItems: LazyPagingItems<FollowPaperEntity>,
    subjects: List<String>,
    onShowCategorySelection: () -> Unit,
    onDailyReportLimitReached: () -> Unit = {},
) {
    // Widths of 360dp or less count as small; for example a 360dp-wide screen gets the 10dp
    // padding, 50dp bar and 38dp labels below, while a 361dp one gets 14dp, 58dp and 44dp.
    val isSmallScreen = LocalConfiguration.current.screenWidthDp <= 360
    val tabBarHorizontalPadding = if (isSmallScreen) 10.dp else 14.dp
    val tabBarHeight = if (isSmallScreen) 50.dp else 58.dp
    val tabLabelHeight = if (isSmallScreen) 38.dp else 44.dp
    // Order matters: a label's position in this list is the page index the pager renders for it,
    // and the list size sets the page count.
    val tabLabels = listOf(
        stringResource(R.string.tab_follow),
        stringResource(R.string.tab_latest),
        stringResource(R.string.tab_discover),
        stringResource(R.string.tab_hot)
    )
    val colorScheme = MaterialTheme.colorScheme
    val coroutineScope = rememberCoroutineScope()
    // The pager starts on index 1, the second label, not the first. pageCount is a lambda reading
    // tabLabels.size, so it follows the four labels.
    val pagerState = rememberPagerState(initialPage = 1, pageCount = { tabLabels.size })

    // The caller's modifier is applied here to the outer column, ahead of the background and
    // horizontal padding.
    Column(
        modifier = modifier
            .background(colorScheme.background)
            .padding(horizontal = tabBarHorizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(if (isSmallScreen) 4.dp else 6.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Segmented tab bar
            Row(
                Modifier
                    .weight(1f)
                    .height(tabBarHeight)
                    .clip(RoundedCornerShape(30.dp))
                    .background(colorScheme.homeTopTabBackground)
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each tab gets weight 1f inside the weighted bar, so the four share its width
                // equally.
                tabLabels.forEachIndexed { idx, tabLabel ->
                    val isSelected = pagerState.currentPage == idx
                    Surface(
                        onClick = {
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(idx)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        color = if (isSelected) colorScheme.homeTopTabSelectedBackground else androidx.compose.ui.graphics.Color.Transparent,
                        shape = CircleShape
                    ) {
                        Box(
                            modifier = Modifier.height(tabLabelHeight),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = tabLabel,
                                style = if (isSmallScreen) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (isSelected) colorScheme.onSurface else colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(if (isSmallScreen) 8.dp else 10.dp))
        // fillMaxSize lets the pager take the remaining space under the tab bar; page is the index
        // matched against tabLabels.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            ArxivNewsPagerContent(
                page = page,
                followPagingItems = followPagingItems,
                navigateToDetail = navigateToDetail,
                onPaperAction = onPaperAction,
                onClose = onClose,
                subjects = subjects,
                onSubjectChange = onSubjectChange,
                onShowCategorySelection = onShowCategorySelection,
                onDailyReportLimitReached = onDailyReportLimitReached
            )
        }
    }
}
