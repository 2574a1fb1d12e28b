/*
 * Renders the translation-history screen as a pull-to-refresh list of task cards fed by
 * ArxivTranslateViewModel. The page collects the view model's tasks and isLoading flows, and calls
 * loadTasks once on first composition and again on each swipe. Each task becomes a
 * TranslateTaskCard showing its title, status badge, language pair, progress, timestamps and up to
 * three PDF download buttons. Each DownloadButton reads per-URL progress from the shared
 * PdfDownloader.progressMap and caches its PDF in the app cache directory, so a later tap opens
 * the file instead of downloading it again. Helpers at the end format byte counts and ISO-8601
 * timestamps.
 */
package com.peltatix.arxivchat.pages

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.TranslateTask
import com.peltatix.arxivchat.model.statusColor
import com.peltatix.arxivchat.model.statusResId
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.PdfDownloader
import com.peltatix.arxivchat.viewmodel.ArxivTranslateViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import java.io.File
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.log10
import kotlin.math.pow

// 胶囊形状：全圆角
val CapsuleShape = RoundedCornerShape(50)

/**
 * Draws a 6dp rounded bar whose fill width is the clamped percentage, so out-of-range input never
 * overflows the track. For example, 42 fills 0.42 of the width, 150 fills it completely and -5
 * leaves only the track visible.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@Composable
fun LinearProgressBar(progress: Int, color: Color) {
    val safeP = progress.coerceIn(0, 100)
    val progressFraction = safeP / 100f

    // The outer box is the track, in a 12% alpha tint of the same colour. Its CircleShape clip
    // also rounds the inner fill, because the fill is drawn inside the clipped bounds.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = 0.12f)) // 低饱和度的背景轨道
    ) {
        // The fill takes progressFraction of the parent's width, so at 0 it has zero width and
        // nothing is drawn over the track.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progressFraction)
                .background(color)
        )
    }
}

/**
 * Builds one history card from top to bottom: title with status, language pair, progress bar and
 * text, creation and expiry times, then download buttons. Null task fields fall back to
 * placeholder text instead of being left out.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@Composable
fun TranslateTaskCard(task: TranslateTask) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, Color.Black.copy(alpha = 0.08f), RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            // 1. 标题 + 状态
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width the badge doesn't need, so a long title
                // wraps to at most two lines and the badge keeps its size.
                Text(
                    text = task.title ?: "Untitled Paper",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 14.sp,
                        lineHeight = 18.sp
                    ),
                    maxLines = 2,
                    modifier = Modifier.weight(1f)
                )

                Spacer(Modifier.width(8.dp))

                StatusBadge(task)
            }

            // 2. 语言标签
            val inputLang = task.langIn?.uppercase() ?: "UNKNOWN"
            val outputLang = task.langOut?.uppercase() ?: "UNKNOWN"
            // Languages are upper-cased and joined with an arrow, e.g. "en" and "zh" give "EN →
            // ZH", and a missing side shows "UNKNOWN".
            val text = "$inputLang " + "\u2192" + " $outputLang"

            Text(
                text,
                modifier = Modifier.padding(vertical = 6.dp),
                color = Color.Gray.copy(0.8f),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            // 3. 进度条
            LinearProgressBar(task.meta.progress, task.statusColor)

            // 4. 进度提示
            Text(
                text = "${task.meta.detail ?: ""} ${task.meta.progress}%",
                modifier = Modifier.padding(top = 4.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 10.sp
                )
            )

            // 5. 创建时间和有效期
            Column(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // toReadableDate returns null only when the timestamp itself is null, so "-"
                // appears only for a missing value. Unparseable strings are still shown in their
                // raw or trimmed form.
                Text(
                    "${stringResource(R.string.task_created_at)}: ${task.createdAt.toReadableDate() ?: "-"}",
                    color = Color.Gray.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall.copy( // 建议使用更小的 label 字体
                        fontSize = 9.sp,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                )
                Text(
                    "${stringResource(R.string.translation_valid_until)}: ${
                        task.expiresAt.toReadableDate() ?: "-"
                    }",
                    color = Color.Gray.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall.copy( // 建议使用更小的 label 字体
                        fontSize = 9.sp,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                )
            }

            // The context is captured here because remember's calculation block cannot make
            // composable calls such as stringResource, so the labels below are resolved with
            // getString instead.
            val context = LocalContext.current

            // ===== 下载数据 =====
            val downloadList = remember(task) {
                // The list order is fixed (original, dual, mono), and a null or empty URL drops
                // that entry. Keying remember on task rebuilds the list only when a task that
                // isn't equal to the old one arrives.
                buildList {
                    task.fileUrl?.takeIf { it.isNotEmpty() }?.let {
                        add(context.getString(R.string.origin_pdf) to it)
                    }
                    task.downloadUrls?.dualPdf?.takeIf { it.isNotEmpty() }?.let {
                        add(context.getString(R.string.dual_pdf) to it)
                    }
                    task.downloadUrls?.monoPdf?.takeIf { it.isNotEmpty() }?.let {
                        add(context.getString(R.string.mono_pdf) to it)
                    }
                }
            }

            // ===== 下载按钮 =====
            if (downloadList.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))

                // Every button gets weight(1f), so one, two or three buttons share the row width
                // equally with 12dp gaps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each entry is a (label, url) pair. The label is only displayed, while the
                    // url selects the progress entry and the cache file.
                    downloadList.forEach { (type, url) ->
                        Box(modifier = Modifier.weight(1f)) {
                            DownloadButton(task, type, url)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the status as a flat capsule. A statusResId of 0 means no localized string is mapped, so
 * the raw status text, or "Unknown" when that is null, is used instead.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@Composable
fun StatusBadge(task: TranslateTask) {
    val resId = task.statusResId

    val text = if (resId != 0) {
        stringResource(id = resId)
    } else {
        task.status ?: "Unknown"
    }

    // Uses the same statusColor as the card's progress bar: full strength for the text and 12%
    // alpha for the capsule background.
    val baseColor = task.statusColor
    val backgroundColor = baseColor.copy(alpha = 0.12f)

    Surface(
        shape = CapsuleShape,
        color = backgroundColor, // 使用带透明度的淡色作为背景
        tonalElevation = 0.dp,   // 取消阴影，显得更扁平
        shadowElevation = 0.dp
    ) {
        Text(
            text = text,
            color = baseColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold
            ),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}

/**
 * A download tile for a single URL. What it shows and what a tap does depend on the URL's entry in
 * PdfDownloader.progressMap and on whether its cache file exists on disk.
 */
@Composable
fun DownloadButton(
    task: TranslateTask,
    type: String,
    url: String
) {
    val context = LocalContext.current
    val blueColor = Color(0xFF2F9FF8)

    val progressMapState by PdfDownloader.progressMap.collectAsState()
    val scope = rememberCoroutineScope()
    // A URL with no entry in the shared map counts as 0 progress.
    val progress = progressMapState[url] ?: 0

    val isDownloadingState = remember { mutableStateOf(false) }
    // The tile counts as downloading while the local flag is set or the progress is strictly
    // between 0 and 100. For example, 55 counts as downloading, but 0 and 100 do not unless the
    // flag is set.
    val isDownloading = isDownloadingState.value || (progress > 0 && progress < 100)

    // The cache file name depends only on the URL, so every card and later session that uses the
    // same URL finds the same file. The File object is rebuilt only when url changes.
    val targetFile = remember(url) {
        File(context.cacheDir, "arxiv_${url.hashCode()}.pdf")
    }

    // exists() is checked again on every recomposition, and progress updates from the map trigger
    // those recompositions. A progress of -1 makes an existing file count as absent, so tapping
    // starts a new download into it.
    val fileExists = targetFile.exists() && progress != -1

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .width(100.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.background)
            .border(
                1.dp,
                if (isDownloading || fileExists) blueColor else Color.LightGray.copy(0.5f),
                RoundedCornerShape(12.dp)
            )
            .clickable(enabled = !isDownloading) {
                // A file already on disk is opened. Otherwise the download is started into
                // targetFile, with the local flag set before the call and cleared after it.
                when {
                    fileExists -> {
                        PdfDownloader.openFile(context, targetFile)
                    }

                    else -> {
                        isDownloadingState.value = true
                        PdfDownloader.download(context, url, targetFile)
                        isDownloadingState.value = false
                    }
                }
            }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = type,
                maxLines = 1,
                style = TextStyle(
                    color = if (isDownloading || fileExists) blueColor else Color.Black,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            )

            Spacer(Modifier.height(2.dp))

            // The label below the title follows a priority order: percentage while downloading,
            // then file size once the file exists, then the tap-to-download prompt.
            when {
                isDownloading -> {
                    Text(
                        text = "$progress%",
                        style = TextStyle(
                            color = blueColor,
                            fontSize = 9.sp
                        )
                    )
                }

                fileExists -> {
                    Text(
                        text = formatFileSize(targetFile.length()),
                        style = TextStyle(
                            color = Color.Gray,
                            fontSize = 9.sp

                        )
                    )
                }

                else -> {
                    Text(
                        text = "(${stringResource(R.string.click_to_download)})",
                        style = TextStyle(
                            color = Color.Gray,
                            fontSize = 9.sp
                        )
                    )
                }
            }
        }

        // A blue corner tag marks active or finished tiles: a down arrow while downloading and a
        // check mark once the file exists.
        if (isDownloading || fileExists) {
            // The offset nudges the tag half a dp right and up, and its corner radii leave the
            // square corner at the bottom right, so it sits over the tile's rounded top-right
            // border.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(0.5.dp, (-0.5).dp)
                    .background(
                        color = blueColor,
                        shape = RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 8.dp,
                            bottomStart = 8.dp,
                            bottomEnd = 0.dp
                        )
                    )
                    .size(24.dp, 14.dp),
                contentAlignment = Alignment.Center
            ) {

                Icon(
                    imageVector = if (isDownloading) Icons.Filled.ArrowDownward else Icons.Filled.Check,

                    contentDescription = null,
                    modifier = Modifier.size(10.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Formats a byte count using the largest unit that gives at least 1. Zero or negative input gives
 * "0 KB".
 */
fun formatFileSize(bytes: Long): String {
    if (bytes <= 0) return "0 KB"

    val units = arrayOf("B", "KB", "MB", "GB")
    // digitGroups is the whole part of log base 1024 of the byte count. For example, 500 gives 0
    // and "500.0 B", while 1536 gives log10(1536)/log10(1024) ≈ 1.06, so 1 and "1.5 KB".
    val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()

    // String.format without a locale argument uses the default locale, so the decimal separator
    // follows the device's settings.
    return String.format(
        "%.1f %s",
        bytes / 1024.0.pow(digitGroups),
        units[digitGroups]
    )
}

/**
 * Shows the history list with pull-to-refresh, or an empty-state view. A top bar with a back
 * button appears only when there is a screen to return to.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArxivTranslateHistoryPage(
    navController: NavController,
    model: ArxivTranslateViewModel = hiltViewModel()
) {
    // Screens 360dp wide or narrower get 10dp side padding, and wider screens get 14dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    //定义一个左、右内边距padding，小屏幕用小点的，大屏幕用大点的
    val paddingHorizontal = if (screenWidth <= 360) 10.dp else 14.dp

    val tasks by model.tasks.collectAsState()
    val isLoading by model.isLoading.collectAsState()

    // The Unit key runs loadTasks once when the page enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadTasks()
    }

    // 有上一个 BackStackEntry 就算二级页，显示顶栏
    val hasPreviousScreen = navController.previousBackStackEntry != null

    // isRefreshing follows isLoading, so the indicator shows for every load, including the initial
    // one from LaunchedEffect, not only for user swipes.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isLoading)
    Scaffold(
        topBar = {
            if (hasPreviousScreen) {
                CenterAlignedTopAppBar(
                    title = { Text(stringResource(R.string.translate_history)) },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null
                            )
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
            }
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(horizontal = paddingHorizontal)
            ) {
                // The empty view is used only when nothing is loading. During a load with no
                // tasks, the other branch shows an empty list with the refresh indicator. Both
                // branches wrap their content in SwipeRefresh, so the empty state can be pulled to
                // retry.
                if (tasks.isEmpty() && !isLoading) {
                    SwipeRefresh(
                        state = swipeRefreshState,
                        onRefresh = { model.loadTasks() },
                    ) {
                        EmptyStateView()
                    }
                } else {
                    SwipeRefresh(
                        state = swipeRefreshState,
                        onRefresh = { model.loadTasks() },
                        indicatorPadding = PaddingValues(top = 8.dp)
                    ) {
                        LazyColumn(
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Items are addressed by index without keys, so Compose identifies
                            // each card by its position in the list.
                            items(tasks.size) { index ->
                                TranslateTaskCard(tasks[index])
                            }
                        }
                    }
                }
            }
        })
}

/**
 * Centers an illustration above the localized no-data text in all the available space.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@Composable
fun EmptyStateView() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .wrapContentHeight(Alignment.CenterVertically)
                .wrapContentWidth(Alignment.CenterHorizontally),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(
                painter = painterResource(R.drawable.empty_data),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 16.dp) // 图片和文字的间隔
            )
            Text(
                text = stringResource(R.string.no_data),
                color = MaterialTheme.colorScheme.onSurfaceVariant, // 建议用主题色
                fontSize = 14.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
    }
}

/**
 * A small gray heading with fixed English text, followed by the localized PDF translation notice
 * at 60% of the onSurface colour.
 */
@SuppressLint("LocalContextResourceReadCalledFromComposable")
@Composable
fun UsageInstructions() {
    Column(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "* Usage Instructions",
            color = Color.Gray,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.pdf_translation_notice),
            style = MaterialTheme.typography.labelSmall.copy(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                fontSize = 10.sp,
                lineHeight = 15.sp
            )
        )
    }
}

/**
 * A null input gives null. Otherwise the code first tries to parse a zoned ISO-8601 timestamp,
 * converts it to the device's time zone and formats it as yyyy-MM-dd HH:mm.
 */
fun String?.toReadableDate(): String? {
    if (this == null) return null

    return try {
        // 1. 解析 ISO-8601 带时区的时间
        val zonedDateTime = ZonedDateTime.parse(this)

        // 2. 转换到用户本地时区
        val localDateTime = zonedDateTime.withZoneSameInstant(ZoneId.systemDefault())

        // 3. 格式化
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        localDateTime.format(formatter)
    } catch (e: Exception) {
        // The fallback handles strings that ZonedDateTime cannot parse, such as local timestamps
        // without an offset. Every "T" becomes a space and the first 16 characters are kept, which
        // is the date plus hours and minutes in ISO layout. A string shorter than 16 characters
        // makes substring throw, and the original string is returned unchanged.
        try {
            this.replace("T", " ").substring(0, 16)
        } catch (ex: Exception) {
            this
        }
    }
}
