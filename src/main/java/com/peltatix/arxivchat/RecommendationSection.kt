package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.ArxivPaper

/**
 * The related papers under the legacy detail page, with the rules of ArxivPaperDetailLazyContent:
 * the title shows while loading or when there are results, and five placeholders replace the list
 * while loading.
 */
@Composable
fun RecommendationSection(context: Context, recommendations: List<ArxivPaper>, isRecLoading: Boolean, rootNavController: NavController) {
    val padding = if (LocalConfiguration.current.screenWidthDp <= 360) 10.dp else 14.dp
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = padding)) {
        if (isRecLoading || recommendations.isNotEmpty()) {
            ArxivPaperDetailSectionHeader()
        }
        if (isRecLoading) {
            repeat(5) { ArxivPaperLoadingPlaceholder() }
        } else {
            recommendations.forEach { paper -> ArxivPaperItem(paper, rootNavController) }
        }
    }
}
