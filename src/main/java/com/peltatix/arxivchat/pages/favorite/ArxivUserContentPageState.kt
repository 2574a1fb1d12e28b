/*
 * Bundles what a user-content page needs: its view model, the callback for a tapped paper, and a
 * composable slot for the translate-history content.
 */
package com.peltatix.arxivchat.pages.favorite

import androidx.compose.runtime.Composable

import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.viewmodel.ArxivUserContentViewModel

data class ArxivUserContentPageState(
    val viewModel: ArxivUserContentViewModel,
    val onPaperClick: (ArxivPaper) -> Unit,
    val translateHistoryContent: @Composable () -> Unit
)
