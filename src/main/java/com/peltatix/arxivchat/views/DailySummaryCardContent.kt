/*
 * Draws the body of a daily summary card: a bold title, a date line, a tinted panel holding the
 * markdown summary, and a button that expands or collapses it. The caller owns the expanded flag
 * as a MutableState. The button flips that flag, and the markdown line limit and the button label
 * both read it. Expanding can be blocked: a non-VIP user who fails the usage limiter check gets a
 * toast and the onLimitReached callback instead. Link taps in the markdown are passed on to
 * onLinkClick.
 */
package com.peltatix.arxivchat.views

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.utils.isChinese
import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * Of summary only the date is read here. The body text comes from summaryText, so the caller
 * chooses what the panel shows.
 */
@Composable
internal fun ColumnScope.DailySummaryCardContent(
    colors: ColorScheme,
    summary: ArxivSummary,
    fallbackDateText: String,
    expanded: MutableState<Boolean>,
    context: Context,
    onLimitReached: () -> Unit,
    summaryText: String,
    onLinkClick: (String) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.daily_report_title),
            color = colors.onSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // Copying the property into a local val lets the compiler smart-cast it from String? to
        // String after the null-or-blank check, which it may not do for a property declared in
        // another module.
        val summaryDate = summary.date
        // The date line uses summary.date when it is non-blank, otherwise fallbackDateText when
        // that is non-blank. If both are blank, a 12dp spacer stands in so the gap before the
        // panel matches the text's bottom padding.
        if (!summaryDate.isNullOrBlank()) {
            Text(
                text = summaryDate,
                color = colors.onSurfaceVariant,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
            )
        } else if (fallbackDateText.isNotBlank()) {
            Text(
                text = fallbackDateText,
                color = colors.onSurfaceVariant,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
            )
        } else {
            Spacer(modifier = Modifier.height(12.dp))
        }
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .background(
                        color =
                            if (colors.isDark()) {
                                // Dark themes get a translucent surfaceVariant from the scheme.
                                // Light themes use a fixed literal colour, so the panel does not
                                // follow scheme changes there.
                                colors.surfaceVariant.copy(alpha = 0.42f)
                            } else {
                                Color(0xFFF2F4F8)
                            },
                        shape = RoundedCornerShape(16.dp),
                    )
                    .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.daily_report_overview),
                color = colors.onSurfaceVariant,
                fontSize = 12.sp,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // When collapsed, the summary is capped at 5 lines. Expanding lifts the cap to
            // Int.MAX_VALUE. Reading expanded.value during composition makes this recompose
            // whenever the flag changes.
            MarkdownText(
                markdown = summaryText,
                modifier = Modifier.fillMaxWidth(),
                linkColor = colors.primary,
                truncateOnTextOverflow = true,
                maxLines = if (expanded.value) Int.MAX_VALUE else 5,
                style = LocalTextStyle.current.copy(
                    color = colors.onSurface,
                    fontSize = 15.sp,
                    lineHeight = 26.sp,
                ),
                enableUnderlineForLink = true,
                onLinkClicked = { url -> onLinkClick(url) },
            )
        }
        OutlinedButton(
            onClick = {
                // Non-members may expand the daily brief only while their daily quota lasts
                if (!expanded.value &&
                    !ArxivMemberShipManager.isVip &&
                    !AXNonMemberUsageLimiter.canUseDailyReport()
                ) {
                    Toast.makeText(
                        context,
                        if (isChinese()) {
                            "非会员每日可阅读 1 次日报"
                        } else {
                            "Non-members can read Daily Brief once per day"
                        },
                        Toast.LENGTH_SHORT,
                    ).show()
                    // The return leaves expanded untouched, so the card stays collapsed and the
                    // caller reacts through the callback.
                    onLimitReached()
                    return@OutlinedButton
                }
                expanded.value = !expanded.value
            },
            modifier = Modifier
                .align(Alignment.End)
                .padding(top = 12.dp),
            shape = RoundedCornerShape(14.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp),
        ) {
            Text(
                text = if (expanded.value) {
                    stringResource(R.string.read_less)
                } else {
                    stringResource(R.string.read_more)
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
