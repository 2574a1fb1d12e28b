package com.peltatix.arxivchat

import android.webkit.WebView
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import com.peltatix.arxivchat.viewmodel.AuthorDetailsNavigation
import com.peltatix.arxivchat.views.ArxivPaperCard
import com.peltatix.arxivchat.views.ArxivPaperListSkeleton

/** The paper itself: detail.html in the view model's WebView, filled as the legacy page fills it. */
@Composable
internal fun ArxivPaperDetailHeader(webView: WebView, viewModel: ArxivPaperDetailViewModel) {
    val isChineseLanguage = LocalConfiguration.current.locales[0].language.startsWith("zh")
    val paperDetails by viewModel.paperDetails.observeAsState()
    val recommendations by viewModel.recommendations.collectAsState()
    WebViewContent(webView, viewModel.manager)
    ArxivPaperDetailHtmlEffects(viewModel, viewModel.manager!!, paperDetails, recommendations, isChineseLanguage, MaterialTheme.colorScheme.isDark())
}

/** The title above the related papers. */
@Composable
internal fun ArxivPaperDetailSectionHeader() {
    Text(
        text = stringResource(R.string.recommendedlist),
        modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontManager.sourceHanSerifCN
    )
}

/** A card-sized block that stands for a related paper while they load: the paper list's skeleton row. */
@Composable
internal fun ArxivPaperLoadingPlaceholder() = ArxivPaperListSkeleton()

/** A related paper: opens its detail; its author row opens the author's papers. */
@Composable
internal fun ArxivPaperItem(paper: ArxivPaper, rootNavController: NavController) {
    ArxivPaperCard(
        paper,
        onClick = { rootNavController.navigate("car_details/${it.id}/${it.secondCat}") },
        onAuthorClick = { AuthorDetailsNavigation(rootNavController, it.authorName.orEmpty()).navigate() }
    )
    Spacer(modifier = Modifier.height(12.dp))
}
