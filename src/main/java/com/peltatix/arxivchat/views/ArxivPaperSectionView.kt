/*
 * Renders one section of paper data as a column: the section's date, then its Markdown summary in
 * a collapsible box, then a run of thin dividers whose count matches the papers list. The section
 * view owns the expanded flag and passes it down with a toggle callback. The summary composable
 * therefore holds no state of its own and only draws what it is told.
 */
package com.peltatix.arxivchat.views

import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.peltatix.arxivchat.model.ArxivPaperSection
import io.noties.markwon.Markwon

// 一个高可复用的 AI 总结展示组件
// 可处理：空内容、长文本展开、可折叠显示
@Composable
fun ArxivPaperSectionView(section: ArxivPaperSection) {
    // 使用 rememberSaveable 保证展开状态在屏幕旋转等场景下仍保持
    val isExpanded = rememberSaveable { mutableStateOf(false) }
    // Theme colors are read from the enclosing MaterialTheme during composition and shared by the
    // date text and dividers below.
    val colors = MaterialTheme.colorScheme

    Column(modifier = Modifier.fillMaxWidth()) {
        // 日期
        Text(
            text = section.date ,
            color = colors.onBackground,
            fontSize = 14.sp
        )

        Spacer(Modifier.height(8.dp))

        // AI 总结（可折叠 & 展开）
        if (section.summary.isNotEmpty()) {
            // For an empty summary this whole branch is skipped, so no toggle button appears. The
            // flag still survives rotation, because rememberSaveable is called above regardless of
            // this branch.
            ExpandableMarkdownTextView(
                markdown = section.summary,
                isExpanded = isExpanded.value,
                onToggle = { isExpanded.value = !isExpanded.value }
            )
        }

        // 分隔线
        section.papers.forEach {
            // Each entry in papers adds 4 dp, a 0.5 dp divider and 4 dp, which is 8.5 dp per
            // entry. Three papers give 25.5 dp, and an empty list adds nothing.
            Spacer(Modifier.height(4.dp))
            Divider(thickness = 0.5.dp, color = colors.outlineVariant)
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Shows Markdown in a platform TextView, with its height capped at collapsedMaxHeight while
 * collapsed, and a toggle button under it. Callers keep isExpanded and flip it in onToggle.
 */
@Composable
fun ExpandableMarkdownTextView(
    markdown: String,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    collapsedMaxHeight: Dp = 48.dp,
    modifier: Modifier = Modifier
) {
    // Markwon needs an Android Context to build its renderer in the update block below.
    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme

    Column(
        modifier = modifier
    ) {

        // 折叠时限制最大高度
        val linesModifier = Modifier.clipToBounds().then(
            if (!isExpanded) Modifier.heightIn(max = collapsedMaxHeight)
            else Modifier
        ).fillMaxWidth()

        // clipToBounds comes before heightIn, so anything the TextView draws past the capped
        // height is cut off rather than spilling over the button. When expanded, the modifier only
        // fills the width and the height follows the text.
        AndroidView(
            modifier = linesModifier,
            factory = {
                TextView(it).apply {
                    // TextView.setTextSize takes scaled pixels, so 14f matches the 14.sp used for
                    // the Compose date text.
                    textSize = 14f
                    // The factory runs only when the view is created, so this color is taken from
                    // the theme at that moment; later updates only re-render the Markdown.
                    setTextColor(colors.onBackground.toArgb())
                    // No extra spacing is added, and each line is 1.6 times its normal height.
                    setLineSpacing(0f, 1.6f)
                }
            },
            // The summary is drawn as Markdown into the TextView, again whenever it changes.
            update = { Markwon.create(context).setMarkdown(it, markdown) }
        )

        // The clip comes before the background, so the fill gets the 6 dp rounded corners.
        // fillMaxHeight after the fixed 28 dp height fills exactly that 28 dp.
        TextButton(
            onClick = onToggle,
            modifier = Modifier
                .padding(top = 4.dp, end = 8.dp)
                .align(Alignment.End)
                .height(28.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(colors.surfaceVariant)
                .fillMaxHeight(),
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            // The label shows the action a tap will perform: collapse while expanded, expand while
            // collapsed.
            Text(
                text = if (isExpanded) "收起" else "展开",
                fontSize = 13.sp,
                color = colors.primary
            )
            // The icon is decorative, so contentDescription is null; the text label beside it
            // already names the action.
            Icon(
                imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp
                else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .padding(start = 4.dp),
                tint = colors.primary
            )
        }
    }
}
