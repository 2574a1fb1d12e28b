/*
 * Builds the paper list screen's lazy column from flags and paging data that the caller computes.
 * It picks one of four contents that exclude each other: skeleton rows, an initial-load error, an
 * empty state, or the paged papers with an optional append footer. All inputs are fixed at
 * construction and invoke only reads them. Click and limit callbacks pass unchanged to each paper
 * row.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.room.entity.CommonPaperEntity

internal class ArxivPaperListContentBody(
    private val modifier: Modifier,
    private val listBackgroundColor: Color,
    private val listHorizontalPadding: Dp,
    private val listState: LazyListState,
    private val isInitialLoading: Boolean,
    private val isInitialError: Boolean,
    private val refreshState: LoadState,
    private val papers: LazyPagingItems<out CommonPaperEntity>,
    private val shouldShowEmpty: Boolean,
    private val colors: androidx.compose.material3.ColorScheme,
    private val enableDateGrouping: Boolean,
    private val summaryByDateKey: Map<String, ArxivSummary>,
    private val loadedPapers: State<List<ArxivPaper>>,
    private val onClick: (ArxivPaper) -> Unit,
    private val onDailyReportLimitReached: () -> Unit,
    private val onAuthorClick: (ArxivPaper) -> Unit,
    private val enableDailySummaryFallback: Boolean,
    private val showHotScore: Boolean,
    private val appendState: LoadState
) {
    @Composable
    operator fun invoke() {
        val listModifier = modifier
            .fillMaxSize()
            .background(listBackgroundColor)
        LazyColumn(
            modifier = listModifier,
            state = listState,
            contentPadding = PaddingValues(
                start = listHorizontalPadding,
                top = 8.dp,
                end = listHorizontalPadding,
                bottom = 90.dp
            )
        ) {
            // Branches are checked top to bottom, so loading wins over error and error wins over
            // empty. For example, if isInitialLoading and isInitialError are both true, only
            // skeletons are shown.
            when {
                isInitialLoading -> {
                    // Five placeholder rows stand in for content while the first page loads.
                    items(5) { ArxivPaperListSkeleton() }
                }

                isInitialError -> {
                    // Casts refreshState to Error, so the caller must set isInitialError only when
                    // refreshState is an Error. The item scope is handed to the content as its
                    // receiver.
                    item { ErrorItemContent(refreshState as LoadState.Error, papers)(this) }
                }

                shouldShowEmpty -> {
                    item { EmptyItemContent(colors)(this) }
                }

                else -> {
                    // With zero items and no other flag set, the list stays blank and no append
                    // footer is added either.
                    if (papers.itemCount > 0) {
                        items(
                            count = papers.itemCount,
                            // Paper id as key; placeholders not yet loaded fall back to their index
                            key = { index -> papers.peek(index)?.id ?: index.toLong() }
                        ) { index ->
                            PaperItemContent(
                                papers = papers,
                                enableDateGrouping = enableDateGrouping,
                                summaryByDateKey = summaryByDateKey,
                                loadedPapers = loadedPapers,
                                onClick = onClick,
                                onDailyReportLimitReached = onDailyReportLimitReached,
                                onAuthorClick = onAuthorClick,
                                enableDailySummaryFallback = enableDailySummaryFallback,
                                showHotScore = showHotScore
                            )(this, index)
                        }

                        // The footer row goes after the last paper; NotLoading adds no row.
                        when (appendState) {
                            is LoadState.Loading -> item { ArxivPaperListAppendLoading() }
                            is LoadState.Error -> item {
                                // invoke is a LazyItemScope extension declared inside
                                // AppendErrorItem. apply supplies the AppendErrorItem receiver,
                                // and the surrounding item lambda supplies the scope.
                                AppendErrorItem(appendState, papers).apply { invoke() }
                            }

                            else -> Unit
                        }
                    }
                }
            }
        }
    }
}
