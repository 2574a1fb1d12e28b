/*
 * Renders a tab page with a pill-shaped search bar on top and a paged list of latest papers below
 * it. Tapping the bar only calls a navigation callback; it holds no text input. ArxivTabPage
 * forwards the paging items, daily summaries, stateKey and callbacks to ArxivPaperListContent,
 * with date groups and summaries switched on. The bar sizes itself from the screen width and takes
 * its placeholder from SettingsManager.appSettings, or uses a built-in prompt.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.entity.LatestPaperEntity
import com.peltatix.arxivchat.ui.theme.getHomeSearchBorder
import com.peltatix.arxivchat.ui.theme.getSearchBarBackground
import com.peltatix.arxivchat.ui.theme.getSearchBarPlaceholder

/**
 * stateKey reaches the list as its category argument, and onDailyReportLimitReached is passed
 * through without change.
 */
@Composable
fun ArxivTabPage(
    items: LazyPagingItems<out LatestPaperEntity>,
    dailySummaries: List<ArxivSummary> = emptyList(),
    stateKey: String = "latest_all",
    navigateToSearch: () -> Unit = {},
    onClick: (ArxivPaper) -> Unit,
    onDailyReportLimitReached: () -> Unit = {}
) {
    // With contentWindowInsets zeroed, paddingValues carries only the measured top bar height, so
    // the Box below starts the list just under the search bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            // 顶部搜索栏 - 使用主题感知颜色
            ArxivSearchBar(onClick = navigateToSearch)
        },
        // 不让Scaffold为内容额外添加系统栏内边距
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        // 直接在Scaffold的padding内显示内容
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .padding(horizontal = 2.dp), // 添加2dp内边距
            contentAlignment = Alignment.TopStart
        ) {
            // Date groups with their daily brief and the summary fallback are always on for this page.
            ArxivPaperListContent(
                items = items,
                modifier = Modifier.padding(top = 2.dp), // 顶部留出2dp间距
                category = stateKey,
                onClick = onClick,
                showDates = true,
                showSummaries = true,
                summaries = dailySummaries,
                onDailyReportLimitReached = onDailyReportLimitReached
            )
        }
    }
}

@Composable
fun ArxivSearchBar(onClick: () -> Unit = {}) {
    // Read on each composition and may be null; the placeholder lookup below handles that case.
    val appSettings = SettingsManager.appSettings
    val colorScheme = MaterialTheme.colorScheme
    val configuration = LocalConfiguration.current
    // The threshold is inclusive. For example, a 360dp-wide screen gets a 46dp bar and 16sp text,
    // while a 412dp screen gets 52dp and 18sp.
    val isCompact = configuration.screenWidthDp <= 360
    val barHeight = if (isCompact) 46.dp else 52.dp
    val horizontalPadding = if (isCompact) 8.dp else 10.dp
    // Each radius is half of its bar height (23 of 46, 26 of 52), so both ends form full
    // semicircles.
    val cornerRadius = if (isCompact) 23.dp else 26.dp
    val textSize = if (isCompact) 16.sp else 18.sp
    val iconSize = if (isCompact) 22.dp else 24.dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Modifier order matters here. Clip comes before background and clickable, so the fill and
        // the ripple stay inside the rounded shape. The inner padding comes last, so the whole
        // bar, padding included, responds to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(barHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .background(getSearchBarBackground(colorScheme))
                .border(1.dp, getHomeSearchBorder(colorScheme), RoundedCornerShape(cornerRadius))
                .clickable(onClick = onClick)
                .padding(horizontal = if (isCompact) 12.dp else 14.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tinted with the placeholder colour so the icon and the text read as one hint.
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = getSearchBarPlaceholder(colorScheme)
            )
            // The gap shrinks with the other sizes on compact screens.
            Spacer(modifier = Modifier.width(if (isCompact) 6.dp else 8.dp))
            // If appSettings, settings, search or defaultText is null anywhere in the chain, the
            // fixed prompt is shown.
            val placeholder = appSettings?.settings?.search?.defaultText ?: "现已支持中文语义检索，直接输入你的研究主题"
            // Kept to one ellipsized line so a long placeholder cannot grow past the fixed bar
            // height.
            Text(
                text = placeholder,
                color = getSearchBarPlaceholder(colorScheme),
                fontSize = textSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
