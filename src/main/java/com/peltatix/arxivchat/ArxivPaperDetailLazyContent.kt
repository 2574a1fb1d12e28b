/*
 * Shows a paper's detail screen as one scrolling list: a header with the WebView and view model,
 * an optional section header, then either loading placeholders or the recommended papers. The
 * constructor captures every input, and invoke builds the list from the two State values as it
 * runs.
 */
package com.peltatix.arxivchat

import android.webkit.WebView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController

import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel

internal class ArxivPaperDetailLazyContent(
    private val pageHorizontalPadding: Dp,
    private val detailListState: LazyListState,
    private val webView: WebView,
    private val viewModel: ArxivPaperDetailViewModel,
    private val isRecLoading: State<Boolean>,
    private val recommendations: State<List<ArxivPaper>>,
    private val rootNavController: NavController
) {
    /**
     * innerPadding from the caller is applied first, then the fixed horizontal page padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = pageHorizontalPadding),
            state = detailListState
        ) {
            item {
                ArxivPaperDetailHeader(webView = webView, viewModel = viewModel)
            }
            // The header shows while loading or when results exist, so a finished empty list shows
            // none.
            if (isRecLoading.value || recommendations.value.isNotEmpty()) {
                item { ArxivPaperDetailSectionHeader() }
            }
            if (isRecLoading.value) {
                // Five fixed placeholder rows hold the place until loading ends.
                items(5) { ArxivPaperLoadingPlaceholder() }
            } else {
                val recommended = recommendations.value
                // Paper ids serve as item keys, so they must be unique within the list.
                items(recommended, key = { it.id }) { paper ->
                    ArxivPaperItem(paper, rootNavController)
                }
            }
        }
    }
}
