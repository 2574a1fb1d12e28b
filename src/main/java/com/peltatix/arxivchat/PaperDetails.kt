/*
 * Reads the paper id and category from the current back-stack entry and loads the paper into the
 * detail view model. Once the paper's pdf link is known, it fetches the PDF info. An inner NavHost
 * switches between the detail screen and its child pages. The detail screen is a Scaffold with
 * three parts. Its top bar holds back and link actions. Its bottom bar holds the page body, where
 * full text and the guide are enabled by the PDF info. Its content is a lazy list built around the
 * view model's WebView.
 */
package com.peltatix.arxivchat

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.pages.ArxivTranslateHistoryPage
import com.peltatix.arxivchat.pages.detail.ArxivPDFPage
import com.peltatix.arxivchat.viewmodel.ArxivChatViewModel
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import com.peltatix.arxivchat.viewmodel.ThemeViewModel

/**
 * The root "car_details/{paperId}/{cat}" destination: the paper's detail, with an inner graph for
 * the pages its children open (full text, the AI guide, the translation history). The detail
 * view model belongs to the root entry, so every inner page shares it.
 */
@Composable
fun paperDetails(themeViewModel: ThemeViewModel, rootNavController: NavHostController) {
    // When a NavHost composes this screen, the owner is its NavBackStackEntry. Otherwise the
    // arguments are null and both values fall back to empty strings.
    val arguments = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    val paperId = arguments?.getString("paperId") ?: ""
    val cat = arguments?.getString("cat") ?: ""
    // Called outside the inner NavHost, so the owner is the outer entry. Inside the inner NavHost,
    // each destination has its own owner, as the guide's chat view model does.
    val viewModel = hiltViewModel<ArxivPaperDetailViewModel>()
    // The inner controller is remembered within this destination's composition, so every fresh
    // opening of a paper starts the inner stack at "detail".
    val navController = rememberNavController()
    val paperDetails = viewModel.paperDetails.observeAsState()

    // Keyed on both route values, so a change of paper id or category reruns the load.
    LaunchedEffect(paperId, cat) {
        loadPaperDetails(viewModel, cat, paperId)
    }
    // The PDF's address and text are fetched once the paper is known; full text and the guide
    // wait for them.
    LaunchedEffect(paperDetails.value?.pdf) {
        paperDetails.value?.pdf?.let { viewModel.getPDFInfo(it) }
    }

    NavHost(navController = navController, startDestination = "detail") {
        composable("detail") {
            ArxivPaperDetailScreen(themeViewModel, viewModel, paperDetails, rootNavController, navController)
        }
        composable("fulltext") {
            ArxivPDFPage(viewModel, navController, rootNavController)
        }
        // pdf_link is optional with an empty default, so a bare "guide" route also matches this
        // destination.
        composable(
            route = "guide?pdf_link={pdf_link}",
            arguments = listOf(navArgument("pdf_link") {
                type = NavType.StringType
                defaultValue = ""
            })
        ) {
            // This view model is scoped to the guide's own entry, so each new guide entry starts
            // with fresh chat state.
            ArxivChatPage(themeViewModel, hiltViewModel<ArxivChatViewModel>(), navController)
        }
        composable("translate_history") {
            ArxivTranslateHistoryPage(navController)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ArxivPaperDetailScreen(
    themeViewModel: ThemeViewModel,
    viewModel: ArxivPaperDetailViewModel,
    paperDetails: State<ArxivPaper?>,
    rootNavController: NavHostController,
    navController: NavHostController
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isChineseUi = configuration.locales[0].language.startsWith("zh")
    // Screens 360 dp wide or narrower get 10 dp side padding; for example, a 411 dp screen gets 14
    // dp.
    val pageHorizontalPadding = if (configuration.screenWidthDp <= 360) 10.dp else 14.dp
    val themeMode by themeViewModel.themeMode.collectAsState()
    // Only an explicit Dark or Light choice overrides the system setting.
    val isDarkTheme = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Dark -> true
        ThemeMode.Light -> false
    }
    // Runs on every recomposition and passes the theme as a lambda. viewModel.webView is read
    // below with !!, so this call has to leave it set.
    viewModel.ensureWebView(context, rootNavController) { isDarkTheme }
    val pdfInfo by viewModel.pdfInfo.observeAsState()
    val isTranslating = viewModel.isTranslating.observeAsState(false)
    val recommendations = viewModel.recommendations.collectAsState()
    val isRecLoading = viewModel.isRecLoading.collectAsState()
    val listState = rememberLazyListState()
    val showBottomBar = remember { mutableStateOf(true) }

    // Full text is enabled only when the PDF info has a non-empty s3_url, and the guide only when
    // its fullText is non-empty; both stay off while pdfInfo is null. The content call returns a
    // function, which is then applied to the Scaffold's inner padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { rootNavController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                // The legacy page's actions: share the link, open it in the browser.
                actions = { ArxivPaperDetailLinkActions(viewModel) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        bottomBar = {
            ArxivPaperDetailPageBody(
                showBottomBar = showBottomBar,
                paperDetails = paperDetails,
                viewModel = viewModel,
                rootNavController = rootNavController,
                isChineseUi = isChineseUi,
                context = context,
                isFullTextEnabled = !pdfInfo?.s3_url.isNullOrEmpty(),
                navController = navController,
                guideEnabled = !pdfInfo?.fullText.isNullOrEmpty(),
                isTranslating = isTranslating
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        ArxivPaperDetailLazyContent(
            pageHorizontalPadding,
            listState,
            viewModel.webView!!,
            viewModel,
            isRecLoading,
            recommendations,
            rootNavController
        )(innerPadding)
    }
}
