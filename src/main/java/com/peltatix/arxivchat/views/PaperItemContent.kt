/*
 * Draws one paper row of a paged list, optionally preceded by that date's daily summary card. The
 * entity at the given index is converted to a paper. When date grouping is on, its formatted date
 * is compared with the previous item's to decide whether a group header belongs here. Links in the
 * summary are resolved against the currently loaded papers and sent to the same click handler the
 * cards use.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.room.entity.CommonPaperEntity
import com.peltatix.arxivchat.room.utils.toPaper

internal class PaperItemContent(
    private val papers: LazyPagingItems<out CommonPaperEntity>,
    private val enableDateGrouping: Boolean,
    private val summaryByDateKey: Map<String, ArxivSummary>,
    private val loadedPapers: State<List<ArxivPaper>>,
    private val onClick: (ArxivPaper) -> Unit,
    private val onDailyReportLimitReached: () -> Unit,
    private val onAuthorClick: (ArxivPaper) -> Unit,
    private val enableDailySummaryFallback: Boolean,
    private val showHotScore: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing with [] counts as an access and may trigger page loading; a null entry, such as
        // a placeholder not yet loaded, renders nothing, not even the spacer.
        val paper = papers[index]?.toPaper()
        if (paper != null) {
            if (enableDateGrouping) {
                val currentDate = paper.timestamp.formatGroupDate()
                val dateKey = paper.timestamp.formatGroupDateKey()
                // peek reads the neighbor without counting as an access, so the date check
                // triggers no extra loads. If the previous item is not loaded yet, prevDate is
                // null and a header is shown, for example at index 5 when index 4 is still a
                // placeholder.
                val prevDate =
                    if (index > 0) papers.peek(index - 1)?.timestamp?.formatGroupDate() else null
                // The daily summary goes above the first paper of each date group
                val shouldShowHeader = index == 0 || currentDate != prevDate
                if (shouldShowHeader) {
                    // A card appears only when the map holds a summary for this date key;
                    // otherwise the header slot stays empty.
                    val summary: ArxivSummary? = summaryByDateKey[dateKey]
                    if (summary != null) {
                        // A link that matches no loaded paper is ignored.
                        val onMarkdownLinkClick: (String) -> Unit = { link ->
                            val target = resolvePaperFromMarkdownLink(link, loadedPapers.value)
                            if (target != null) {
                                onClick(target)
                            }
                        }
                        DailySummaryCard(
                            summary,
                            currentDate,
                            onMarkdownLinkClick,
                            onDailyReportLimitReached,
                            Modifier.padding(bottom = 8.dp),
                        )
                    }
                }
            }
            ArxivPaperCard(
                paper,
                onClick,
                onAuthorClick,
                enableDailySummaryFallback,
                showHotScore,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}
