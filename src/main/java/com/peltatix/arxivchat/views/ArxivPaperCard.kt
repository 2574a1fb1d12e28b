/*
 * Renders one paper as a tappable list card with an optional author row, the first subject tag,
 * the title, an optional translated title, a summary panel and a footer of metadata. Composition
 * reads the device locale, screen width and a membership flag, then picks which text fields to
 * show and how large to draw them. Taps on the card go to onClick and taps on the author row go to
 * onAuthorClick. The footer's right side shows either a hot label or vote counts, never both.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.ui.theme.appColor
import com.peltatix.arxivchat.ui.theme.getHomeActionCircleBorder
import com.peltatix.arxivchat.ui.theme.getHomeCardBackground
import com.peltatix.arxivchat.ui.theme.getHomeMetaText
import com.peltatix.arxivchat.ui.theme.getHomeSummaryBackground
import com.peltatix.arxivchat.ui.theme.getHomeSummaryLine
import com.peltatix.arxivchat.ui.theme.getHomeSummaryText
import com.peltatix.arxivchat.ui.theme.getHomeTagBackground
import com.peltatix.arxivchat.ui.theme.getHomeTagText
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.utils.ArxivUtil

/**
 * Whole-card taps pass paper to onClick, and author-row taps pass it to onAuthorClick, which does
 * nothing by default. collapseWhitespace flattens the summary into one spaced line. showHot swaps
 * the vote counts for a hot label.
 */
@Composable
fun ArxivPaperCard(paper: ArxivPaper, onClick: (ArxivPaper) -> Unit, onAuthorClick: (ArxivPaper) -> Unit = {}, collapseWhitespace: Boolean = false, showHot: Boolean = false) {
    val colorScheme = MaterialTheme.colorScheme
    val configuration = LocalConfiguration.current
    // Only the first configured locale decides the language, and the startsWith check treats any
    // language code beginning with "zh" as Chinese.
    val language = configuration.locales[0].language
    val isZh = language.startsWith("zh")
    // The compact layout is used when the width is 360dp or less, so 360 is compact and 361 is
    // not; every size choice below branches on this.
    val isCompact = configuration.screenWidthDp <= 360
    // Comparing with true makes a null flag count as non-VIP, which keeps the summary capped at
    // two lines.
    val isVip = ArxivMemberShipManager.isVipState.value == true
    // A null subjects string becomes "", and the blank filter removes the single empty piece that
    // split returns. "cs.AI,,cs.LG" gives ["cs.AI", "cs.LG"]. Pieces are not trimmed, but only the
    // first one is shown.
    val categories = (paper.subjects ?: "").split(",").filter { it.isNotBlank() }
    val enTitle = paper.title.orEmpty()
    // These start from the Chinese fields and are overwritten just below for any other locale.
    var zhTitle = paper.znTitle.orEmpty()
    var zhSummary = paper.zhSummary.orEmpty()
    var description = paper.znDes.orEmpty()
    // For non-Chinese locales the summary and description switch to English, and the translated
    // title is cleared so only the English title shows.
    if (!isZh) {
        zhSummary = paper.enSummary.orEmpty()
        description = paper.des.orEmpty()
        zhTitle = ""
    }
    // When the summary is blank the description is used, so the description reaches the card only
    // through this path. Whitespace runs collapse to one space, so "A\n\n  B " becomes "A B".
    if (collapseWhitespace) {
        val base = if (zhSummary.isNotBlank()) zhSummary else description
        zhSummary = base.replace(Regex("""\s+"""), " ").trim()
    }
    // A missing timestamp is passed on as 0L and is not skipped.
    val time = ArxivUtil.formatTimestamp(paper.timestamp ?: 0L)
    // A missing userOpt gives zero for both counts; the vote row needs at least one count above
    // zero.
    var upCount = paper.userOpt?.upCount?: 0
    var downCount = paper.userOpt?.downCount?: 0
    val readingTime: Int = paper.readingTime ?: 0
    // A read paper dims the title, summary, metadata and footer through alpha.
    val isRead = paper.userOpt?.isRead == true
    // Trimming means a name made only of spaces hides the author row.
    val authorName = paper.authorName?.trim() ?: ""
    val hasAuthor = authorName.isNotEmpty()
    // Falls back to the comments when the hot count is missing or empty
    val hotText = run {
        // totalHotCount is a Gson JsonElement. JSON null gives "". A primitive's toString keeps
        // the quotes around strings, so trim('"') strips them: "\"1.2k\"" becomes 1.2k and the
        // number 42 becomes "42". Objects and arrays keep their raw JSON text.
        val fromTotal = paper.totalHotCount?.let { element ->
            when {
                element.isJsonNull -> ""
                element.isJsonPrimitive -> element.asJsonPrimitive.toString().trim('"')
                else -> element.toString()
            }.trim()
        }
        // Mapping "" to null lets the elvis operator fall back to the trimmed comments, and then
        // to "" if there are no comments.
        fromTotal?.ifEmpty { null } ?: (paper.comments?.trim() ?: "")
    }

    val cardBackground = getHomeCardBackground(colorScheme)
    val summaryBackground = getHomeSummaryBackground(colorScheme)
    val summaryLine = getHomeSummaryLine(colorScheme)
    // The compact and regular values come in pairs; each line height stays larger than its font
    // size.
    val titleSize = if (isCompact) 17.sp else 19.sp
    val titleLineHeight = if (isCompact) 25.sp else 29.sp
    val translatedTitleSize = if (isCompact) 15.sp else 18.sp
    val summarySize = if (isCompact) 14.sp else 16.sp
    val summaryLineHeight = if (isCompact) 24.sp else 28.sp
    val metaSize = if (isCompact) 12.sp else 14.sp

    // The outer padding sits outside the clip, which insets the card. The clip comes before the
    // border and background so both follow the rounded corners. The clickable sits before the
    // inner padding, so the padded area also takes taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isCompact) 2.dp else 4.dp)
            .clip(RoundedCornerShape(if (isCompact) 18.dp else 24.dp))
            .border(
                width = if (colorScheme.isDark()) 1.dp else 0.dp,
                color = if (colorScheme.isDark()) getHomeActionCircleBorder(colorScheme).copy(alpha = 0.4f) else Color.Transparent,
                shape = RoundedCornerShape(if (isCompact) 18.dp else 24.dp)
            )
            .background(cardBackground)
            .clickable { onClick(paper) }
            .padding(
                horizontal = if (isCompact) 12.dp else 16.dp,
                vertical = if (isCompact) 12.dp else 14.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (hasAuthor) {
            // This inner clickable takes taps on the author row, so those call onAuthorClick and
            // not the card's onClick.
            Row(
                modifier = Modifier
                    .clickable { onAuthorClick(paper) }
                    .padding(bottom = if (isCompact) 8.dp else 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Outlined.PersonOutline,
                    contentDescription = "author",
                    modifier = Modifier.size(if (isCompact) 14.dp else 16.dp),
                    tint = appColor
                )
                Spacer(modifier = Modifier.width(6.dp))
                // Long author strings are cut to one line with an ellipsis.
                Text(
                    text = authorName,
                    color = appColor,
                    fontSize = if (isCompact) 12.sp else 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (categories.isNotEmpty()) {
            // Only the first category becomes a tag, and a # is prefixed to it.
            val tag = categories.first()
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(getHomeTagBackground(colorScheme))
                    .padding(horizontal = if (isCompact) 8.dp else 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "#$tag",
                    color = getHomeTagText(colorScheme),
                    fontSize = if (isCompact) 12.sp else 13.sp
                )
            }
            Spacer(modifier = Modifier.height(if (isCompact) 8.dp else 10.dp))
        }
        // The English title always renders, even when empty, and is limited to three lines.
        Text(
            text = enTitle,
            color = if (isRead) colorScheme.onBackground.copy(alpha = 0.45f) else colorScheme.onBackground,
            fontSize = titleSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = titleLineHeight,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        // This can only be non-empty in Chinese locales, because the title is cleared for the
        // others.
        if (zhTitle.isNotEmpty()) {
            Spacer(modifier = Modifier.height(if (isCompact) 8.dp else 10.dp))
            Text(
                text = zhTitle,
                color = if (isRead) colorScheme.onSurfaceVariant.copy(alpha = 0.4f) else colorScheme.onSurfaceVariant,
                fontSize = translatedTitleSize,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (zhSummary.isNotEmpty()) {
            Spacer(modifier = Modifier.height(if (isCompact) 10.dp else 12.dp))
            // IntrinsicSize.Min gives the row a definite height taken from its content, so the 3dp
            // accent bar's fillMaxHeight matches the text height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .clip(RoundedCornerShape(if (isCompact) 12.dp else 14.dp))
                    .background(summaryBackground),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // This is the coloured strip along the panel's leading edge; it has no content.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(3.dp)
                        .background(summaryLine)
                )
                Row(
                    modifier = Modifier.padding(
                        horizontal = if (isCompact) 10.dp else 12.dp,
                        vertical = if (isCompact) 10.dp else 12.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 2dp top padding lowers the icon to line up with the first text line.
                    Image(
                        painter = painterResource(id = R.drawable.list_summary),
                        contentDescription = "summary",
                        modifier = Modifier
                            .size(if (isCompact) 16.dp else 18.dp)
                            .padding(top = 2.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = zhSummary,
                        color = if (isRead) getHomeSummaryText(colorScheme).copy(alpha = 0.45f) else getHomeSummaryText(colorScheme),
                        fontSize = summarySize,
                        maxLines = if (isVip) Int.MAX_VALUE else 2,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = summaryLineHeight
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(if (isCompact) 12.dp else 14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Gives the time alone, or "time · reading-time" when readingTime is positive. A
            // readingTime of 0 or null shows only the time.
            val metaText = buildString {
                append(time)
                if (readingTime > 0) {
                    append(" · ")
                    // This is the same R class as the import; the estimated_reading_time string is
                    // formatted with the minute count.
                    append(stringResource(com.peltatix.arxivchat.R.string.estimated_reading_time, readingTime))
                }
            }
            Text(
                text = metaText,
                color = if (isRead) getHomeMetaText(colorScheme).copy(alpha = 0.4f) else getHomeMetaText(colorScheme),
                fontSize = metaSize
            )
            // When showHot is set, the hot label wins and the vote row is not shown even if the
            // counts are non-zero. An empty hotText leaves just the bare label, such as "Hot".
            if (showHot) {
                Text(
                    text = if (isZh) {
                        if (hotText.isNotEmpty()) "热度 $hotText" else "热度"
                    } else {
                        if (hotText.isNotEmpty()) "Hot $hotText" else "Hot"
                    },
                    color = if (isRead) appColor.copy(alpha = 0.5f) else appColor,
                    fontSize = if (isCompact) 12.sp else 13.sp,
                    fontWeight = FontWeight.Medium
                )
            } else if (upCount > 0 || downCount > 0) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // upCount goes with the clap icon and downCount with the icon described as
                    // "bookmark"; both icons use the same dimmed tint as the metadata text.
                    Image(
                        painter = painterResource(id = R.drawable.list_item_clap_ic),
                        contentDescription = "clap",
                        modifier = Modifier.size(if (isCompact) 13.dp else 15.dp),
                        colorFilter = ColorFilter.tint(if (isRead) getHomeMetaText(colorScheme).copy(alpha = 0.4f) else getHomeMetaText(colorScheme))
                    )
                    Text(
                        text = upCount.toString(),
                        modifier = Modifier.padding(start = 2.dp, end = if (isCompact) 6.dp else 8.dp),
                        color = if (isRead) getHomeMetaText(colorScheme).copy(alpha = 0.4f) else getHomeMetaText(colorScheme),
                        fontSize = if (isCompact) 12.sp else 13.sp
                    )
                    Image(
                        painter = painterResource(id = R.drawable.list_item_banner_ic),
                        contentDescription = "bookmark",
                        modifier = Modifier.size(if (isCompact) 13.dp else 15.dp),
                        colorFilter = ColorFilter.tint(if (isRead) getHomeMetaText(colorScheme).copy(alpha = 0.4f) else getHomeMetaText(colorScheme))
                    )
                    Text(
                        text = downCount.toString(),
                        modifier = Modifier.padding(start = 2.dp),
                        color = if (isRead) getHomeMetaText(colorScheme).copy(alpha = 0.4f) else getHomeMetaText(colorScheme),
                        fontSize = if (isCompact) 12.sp else 13.sp
                    )
                }
            }
        }
    }
}
