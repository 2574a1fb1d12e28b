/*
 * Renders paged paper lists in Compose with pull-to-refresh and separate views for loading, error,
 * empty and loaded states, and provides date-key and link helpers. ArxivPaperListContent reads the
 * Paging load states of CommonPaperEntity items and turns them into boolean flags. It maps the
 * loaded entities to ArxivPaper, indexes daily summaries by normalized date key, and passes all of
 * it to ArxivPaperListContentBody. ArxivPaperListContentWithArxivPaper builds its LazyColumn
 * itself from ArxivPaper items. formatGroupDateKey and normalizeSummaryDateKey both produce
 * yyyy-MM-dd strings, so paper dates and summary dates can be compared.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.room.entity.CommonPaperEntity
import com.peltatix.arxivchat.room.utils.toPaper
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.ui.theme.getHomeListBackground
import com.peltatix.arxivchat.utils.ArxivUtil
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 论文列表内容展示组件。
 *
 * 核心功能：
 * 1. 处理 Paging 3 的加载状态 (Loading, Error, Empty)
 * 2. 集成下拉刷新 (SwipeRefresh)
 * 3. 展示论文列表卡片
 * 4. 根据不同状态切换 UI 状态
 *
 * @param items 已经包装好的分页数据
 * @param modifier 外部布局修饰
 * @param onClick 点击某一项的回调函数
 */
@Composable
fun ArxivPaperListContent(
    items: LazyPagingItems<out CommonPaperEntity>?,
    modifier: Modifier = Modifier,
    category: String = "default_list",
    onClick: (ArxivPaper) -> Unit,
    onLongClick: (ArxivPaper) -> Unit = {},
    showSummaries: Boolean = false,
    showDates: Boolean = false,
    summaries: List<ArxivSummary> = emptyList(),
    onEmptyAction: () -> Unit = {},
    onDailyReportLimitReached: () -> Unit = {},
) {
    val colorScheme = MaterialTheme.colorScheme
    // Dark themes take the list background from getHomeListBackground, and light themes use a
    // fixed tint.
    val background = if (isDark(colorScheme)) getHomeListBackground(colorScheme) else Color(0xFFEFF3FA)
    val horizontalPadding = 6.dp
    // The state is keyed by category and saved with LazyListState.Saver, so the scroll position
    // survives recreation, and a new category starts from a fresh state.
    val listState = rememberSaveable(category, saver = LazyListState.Saver) {
        LazyListState()
    }
    // The check is a case-insensitive substring match, so "HotList" and "daily_hot" both enable
    // the hot score.
    val isHot = remember(category) { category.contains("hot", ignoreCase = true) }

    // 尚未完成 Paging 绑定时，只显示加载占位
    if (items == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        // Returning here skips the effects and flags below until a non-null items instance
        // arrives.
        return
    }

    // 2. 监听加载状态的变化
    // 当且仅当第一次 refresh 成功结束时，才标记为已加载过初始数据
    val hasLoadedInitialData = rememberSaveable { mutableStateOf(false) }
    // Keyed on items, so collection restarts when a new LazyPagingItems instance is supplied. The
    // flag is never set back to false, and rememberSaveable keeps it across recreation.
    LaunchedEffect(items) {
        snapshotFlow { items.loadState.refresh }.collect { current ->
            if (current is LoadState.NotLoading) {
                // Any NotLoading refresh value sets the flag, not only the end of the first
                // successful load.
                hasLoadedInitialData.value = true
            }
        }
    }

    // Both states are read once here, so every flag below is derived from the same composition's
    // values.
    val refresh = items.loadState.refresh
    val append  = items.loadState.append
    
    // 首次初始加载中（项为空）
    val isInitialLoading = refresh is LoadState.Loading && items.itemCount == 0
    // 初始加载失败（项为空）
    val isInitialError   = refresh is LoadState.Error   && items.itemCount == 0
    // 真正的空状态：已成功刷新且总数为 0，且没有正在追加的分页
    val shouldShowEmpty = remember(items.loadState, hasLoadedInitialData.value) {
        // For example, a finished refresh with 0 items and append NotLoading gives true. If append
        // is Loading, or is an Error without end of pagination, the result is false and the empty
        // view stays hidden.
        hasLoadedInitialData.value &&
                items.itemCount == 0 &&
                (append is LoadState.NotLoading || append.endOfPaginationReached)
    }

    // 是否正在执行下拉刷新（有旧数据但正在重新拉取）
    val isRefreshing = refresh is LoadState.Loading && items.itemCount != 0

    // 从 itemSnapshotList 获取实际的项（过滤掉 null 占位符）
    val itemSnapshotList = items.itemSnapshotList
    // itemSnapshotList.items drops the null placeholders, so only loaded entities are mapped
    // through toPaper. The remember key changes with each new snapshot list.
    val papers = remember(itemSnapshotList) {
        derivedStateOf { items.itemSnapshotList.items.map { it.toPaper() } }
    }
    val summaryByDate = remember(summaries) {
        // Summaries with a blank text or date are dropped. associateBy keeps the last summary when
        // two of them normalize to the same date key.
        summaries
            .filter { !it.summary.isNullOrBlank() && !it.date.isNullOrBlank() }
            .associateBy { normalizeSummaryDateKey(it.date.orEmpty()) }
    }

    // 5. 下拉刷新容器
    SwipeRefresh(
        state       = rememberSwipeRefreshState(isRefreshing = isRefreshing),
        // 6. 下拉时重新加载分页数据
        onRefresh   = { items.refresh() }
    ) {
        // Both the raw paging items and the mapped list are passed, and the value returned by this
        // call is then invoked with no arguments.
        ArxivPaperListContentBody(
            modifier = modifier.fillMaxSize(),
            listState = listState,
            listBackgroundColor = background,
            listHorizontalPadding = horizontalPadding,
            showHotScore = isHot,
            papers = items,
            isInitialLoading = isInitialLoading,
            isInitialError = isInitialError,
            refreshState = refresh,
            shouldShowEmpty = shouldShowEmpty,
            colors = colorScheme,
            enableDailySummaryFallback = showSummaries,
            enableDateGrouping = showDates,
            loadedPapers = papers,
            summaryByDateKey = summaryByDate,
            onClick = onClick,
            onAuthorClick = onLongClick,
            appendState = append,
            onDailyReportLimitReached = onDailyReportLimitReached
        )()
    }
}


/**
 * 格式化日期组标签。
 **/
internal fun Long?.formatGroupDate(): String {
    // A null timestamp is treated as 0 before it is formatted.
    return ArxivUtil.formatTimestamp(this ?: 0L)
}

internal fun Long?.formatGroupDateKey(): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    // The receiver is read as epoch seconds and formatted in UTC. For example, 86400 gives the day
    // after the epoch, and null gives the epoch day itself.
    return formatter.format(Date((this ?: 0L) * 1000))
}

private fun normalizeSummaryDateKey(value: String): String {
    // Slashes become dashes, so "yyyy/MM/dd" input turns into the same shape as formatGroupDateKey
    // output.
    val normalized = value.trim().replace("/", "-")
    if (normalized.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))) return normalized
    // A month-day value such as "12/31" gets the current UTC year as a prefix.
    if (normalized.matches(Regex("^\\d{2}-\\d{2}$"))) {
        val year = SimpleDateFormat("yyyy", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
        return "$year-$normalized"
    }
    // Any other shape is returned trimmed and dash-converted but otherwise unchanged, so it only
    // matches keys that are written the same way.
    return normalized
}

/**
 * 分组日期标题。
 *
 * 圆角日期标签，淡色背景。
 */
@Composable
private fun DateGroupHeader(
    dateText: String,
    modifier: Modifier = Modifier,
) {
    val colorScheme = MaterialTheme.colorScheme
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (isDark(colorScheme)) {
            colorScheme.surfaceVariant.copy(alpha = 0.5f)
        } else {
            Color(0xFFF6F8FC)
        }
    ) {
        Text(
            text = dateText,
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = 8.dp
            ),
            color = colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
    }
}



/**
 * 根据 Markdown 链接查找对应的论文。
 *
 * 依次尝试：纯数字 id、查询参数 id / paper_id、/paper/{id} 路径、
 * arXiv 编号（/abs/、/pdf/ 路径或裸编号），匹配不到时返回 null。
 */
internal fun resolvePaperFromMarkdownLink(
    url: String,
    papers: List<ArxivPaper>
): ArxivPaper? {
    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed percent
    // escape, which propagates to the caller.
    val decoded = URLDecoder.decode(url.trim(), StandardCharsets.UTF_8.name())

    // This step applies when the whole link is an integer such as "42", matched against
    // ArxivPaper.id.
    decoded.toIntOrNull()?.let { digitId ->
        papers.firstOrNull { it.id == digitId }?.let { return it }
    }

    // This catches query forms such as "?id=42" or "&paper_id=42"; group 2 holds the digits.
    Regex("[?&](id|paper_id)=(\\d+)").find(decoded)
        ?.groupValues
        ?.getOrNull(2)
        ?.toIntOrNull()
        ?.let { id ->
            papers.firstOrNull { it.id == id }?.let { return it }
        }

    // This catches path forms such as "/paper/42".
    Regex("/paper/(\\d+)").find(decoded)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
        ?.let { id ->
            papers.firstOrNull { it.id == id }?.let { return it }
        }

    // Tried in order: the segment after /abs/ or /pdf/, then a link that is only an id like
    // "1234.56789v2", then such an id anywhere in the text. The first non-null result wins.
    val arxivId = Regex("/(?:abs|pdf)/([A-Za-z0-9.\\-]+)").find(decoded)
        ?.groupValues
        ?.getOrNull(1)
        ?: Regex("^\\d{4}\\.\\d{4,5}(v\\d+)?$").find(decoded)?.value
        ?: Regex("(\\d{4}\\.\\d{4,5}(v\\d+)?)").find(decoded)?.groupValues?.getOrNull(1)

    if (arxivId != null) {
        // The first paper in list order whose detailLink contains "/abs/" followed by the id is
        // returned.
        papers.firstOrNull { paper ->
            paper.detailLink?.contains("/abs/$arxivId") == true
        }?.let { return it }
    }

    return null
}

@Composable
internal fun DailySummaryCard(
    summary: ArxivSummary,
    dateText: String = "",
    onSelect: (String) -> Unit = {},
    onLimitReached: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val colorScheme = MaterialTheme.colorScheme
    val context = androidx.compose.ui.platform.LocalContext.current
    // The expanded flag is keyed by date and subject, so a different summary starts collapsed, and
    // the flag survives recreation.
    val expanded = rememberSaveable(summary.date, summary.subject) { mutableStateOf(false) }

    val text = summary.summary.orEmpty().trim()
    // A blank or null summary renders nothing at all.
    if (text.isBlank()) return

    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        DailySummaryCardContent(colorScheme, summary, dateText, expanded, context, onLimitReached, text, onSelect)
    }
}

/**
 * 直接渲染 [ArxivPaper] 分页数据的论文列表。
 *
 * 按加载状态依次处理：首屏加载中显示占位骨架，首屏失败显示错误与重试，
 * 无数据时显示空状态，否则逐条渲染并在末尾处理追加加载的状态。
 */
@Composable
fun ArxivPaperListContentWithArxivPaper(
    items: LazyPagingItems<ArxivPaper>?,
    modifier: Modifier = Modifier,
    onClick: (ArxivPaper) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // Unlike ArxivPaperListContent, the dark background here is colorScheme.background.
    val background = if (isDark(colorScheme)) colorScheme.background else Color(0xFFEFF3FA)
    val horizontalPadding = 6.dp

    // 分别提取当前页面的各种关键状态
    val refresh = items?.loadState?.refresh
    val append = items?.loadState?.append

    // 首屏加载中且暂无数据
    val isInitialLoading = refresh is LoadState.Loading && items?.itemCount == 0

    // 首屏加载失败且暂无数据，展示错误和重试按钮
    val isInitialError = refresh is LoadState.Error && items?.itemCount == 0

    // 刷新完成、没有数据且已到分页末尾时展示空状态
    val shouldShowEmpty = remember(items?.loadState) {
        // This is stricter than the other list: append must report end of pagination, and a null
        // items gives false because null == 0 is false.
        refresh is LoadState.NotLoading &&
            items?.itemCount == 0 &&
            append?.endOfPaginationReached == true
    }

    // 刷新进行中时显示下拉刷新指示器
    val isRefreshing = refresh is LoadState.Loading

    // 下拉刷新容器：将列表整个包裹
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing = isRefreshing),
        // 下拉时重新加载分页数据
        onRefresh = {
            items?.refresh()
        }
    ) {
        LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .background(background),
            contentPadding = PaddingValues(
                start = horizontalPadding,
                top = 8.dp,
                end = horizontalPadding,
                bottom = 90.dp
            )
        ) {
            // When items is null or the first load is still running, the else branch shows
            // skeleton rows instead.
            if (items != null && !isInitialLoading) {
                // 首屏失败：错误占位
                if (isInitialError) {
                    // The cast holds because isInitialError is only true when refresh is an Error.
                    val error = refresh as LoadState.Error
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(text = error.error.message ?: "加载失败")
                            TextButton(onClick = { items.retry() }) {
                                Text(text = "重试")
                            }
                        }
                    }
                    // Returning early leaves out the paper rows and the append footer.
                    return@LazyColumn
                }

                // 成功但无数据：空占位
                if (shouldShowEmpty) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(48.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = "暂无论文", color = colorScheme.onSurfaceVariant)
                        }
                    }
                    // The empty view replaces the list and footer in the same way.
                    return@LazyColumn
                }

                // 有数据：逐条渲染
                items(items.itemCount) { index ->
                    val paper = items[index]
                    // A null entry is a placeholder that has not loaded yet, and it renders
                    // nothing. Indexing items also signals access, which lets Paging load further
                    // pages.
                    if (paper != null) {
                        PaperListCard(
                            paper        = paper,
                            animDelayMs  = minOf(index * 20, 200),
                            onClick      = { onClick(paper) },
                            onLongClick  = null
                        )
                    }
                }

                // 底部追加区域：根据 append 通路状态渲染加载更多/错误提示
                if (append is LoadState.Loading) {
                    item { ArxivPaperListAppendLoading() }
                } else if (append is LoadState.Error) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Smart-cast to Error by the branch check. Retry re-runs the failed
                            // load.
                            Text(text = append.error.message ?: "加载失败")
                            TextButton(onClick = { items.retry() }) {
                                Text(text = "重试")
                            }
                        }
                    }
                }
            } else {
                // 数据未就绪或首屏加载中：显示占位骨架
                items(5) { ArxivPaperListSkeleton() }
            }
        }
    }
}
