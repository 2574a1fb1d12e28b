/*
 * Builds the arXiv paper detail screen: a scaffold whose top bar shares the paper link or opens it
 * in a browser, whose bottom bar offers recommendations, translation and either upload or chat,
 * and whose body is a lazy column holding a WebView that renders detail.html followed by a
 * recommendations section. The view model owns the WebView and its ArxivDetailWebViewManager;
 * ensureWebView must run before the page reads them with !!. ArxivPaperDetailHtmlEffects fills
 * detail.html from the paper only while the view model's isHtmlLoaded flag is false, and
 * afterwards only patches the sections that depend on language or membership. The manager's
 * contentHeight state flows back into WebViewContent, which sizes both the Compose box and the
 * WebView's layout params to the height the page reports.
 */
package com.peltatix.arxivchat

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.pages.ArxivDetailWebViewManager
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

/**
 * Reads the view model's StateFlows and LiveData as Compose state, so any new value recomposes the
 * page. ArxivPaperDetailHtmlEffects is called after the Scaffold and runs in the same composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArxivPaperDetailPage(
    themeViewModel: ThemeViewModel,
    viewModel: ArxivPaperDetailViewModel,
    navController: NavController,
    rootNavController: NavController
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The primary locale decides the language; any "zh" prefix (for example zh-CN or zh-TW)
    // selects the Chinese title, summary and description in the HTML.
    val locale = configuration.locales[0]
    val appLanguage = locale.language
    val isChineseLanguage = appLanguage.startsWith("zh")
    // Screens 360dp wide or narrower get 10dp of horizontal padding around the WebView; wider
    // screens get 14dp.
    val padding = if (configuration.screenWidthDp <= 360) 10.dp else 14.dp
    val themeMode by themeViewModel.themeMode.collectAsState()
    // System follows the device setting, while Dark and Light override it.
    val isDarkTheme =
        when (themeMode) {
            ThemeMode.System -> isSystemInDarkTheme()
            ThemeMode.Dark -> true
            ThemeMode.Light -> false
        }

    // Must come before the two !! reads below, which assume this call has set webView and manager.
    // The theme is passed as a lambda that returns this composition's isDarkTheme.
    viewModel.ensureWebView(context, rootNavController) { isDarkTheme }
    val webView = viewModel.webView!!
    val manager = viewModel.manager!!
    // Read so that height changes trigger recomposition
    val webViewContentHeightDp = manager.contentHeight.value
    val recommendations by viewModel.recommendations.collectAsState()
    val isRecLoading by viewModel.isRecLoading.collectAsState()

    // observeAsState yields null until the LiveData has a value, which is why every click handler
    // below returns early on a null paperDetails.
    val paperDetails by viewModel.paperDetails.observeAsState()
    val pdfInfo by viewModel.pdfInfo.observeAsState()

    // The third bottom-bar slot shows Chat only when the full text and s3_url are both non-null;
    // otherwise it shows Upload.
    val isPdfLoaded =
        pdfInfo?.fullText != null
    val isS3UrlLoaded =
        pdfInfo?.s3_url != null
    // The false default keeps the translate icon in place of the spinner before the LiveData
    // emits.
    val isTranslating by viewModel.isTranslating.observeAsState(false)

    val listState = rememberLazyListState()

    // Remembered across recompositions and starts visible; only the scroll collector below changes
    // it.
    var showBottomBar by remember { mutableStateOf(true) }

    // Keyed on listState, so the collector starts once and keeps lastIndex and lastOffset as
    // private running state between emissions.
    LaunchedEffect(listState) {
        var lastIndex = listState.firstVisibleItemIndex
        var lastOffset = listState.firstVisibleItemScrollOffset

        // Direction is judged from the first visible item. A higher index means down, a lower
        // index means up, and with the same index the pixel offset decides. For example, (2, 40)
        // after (2, 10) is down, and (1, 300) after (2, 0) is up. An unchanged pair yields false.
        snapshotFlow { Pair(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) }
            .map { (index, offset) ->
                val isScrollingDown = if (index > lastIndex) {
                    true
                } else if (index < lastIndex) {
                    false
                } else {
                    offset > lastOffset
                }

                lastIndex = index
                lastOffset = offset
                isScrollingDown
            }
            .distinctUntilChanged()
            .collectLatest { isScrollingDown ->
                if (isScrollingDown) {
                    showBottomBar = true
                } else {
                    showBottomBar = false
                }
            }
    }

    Scaffold(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Paper Details"
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        rootNavController.popBackStack()
                    }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onBackground
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    actionIconContentColor = MaterialTheme.colorScheme.onBackground,
                ),
                actions = { ArxivPaperDetailLinkActions(viewModel) }
            )
        },
        bottomBar = {
            AnimatedVisibility(
                visible = showBottomBar,
                enter = slideInVertically(initialOffsetY = { it }),
                exit = slideOutVertically(targetOffsetY = { it })
            ) {
                // The navigation-bar inset is applied before the 52dp height, so the three
                // equal-weight buttons keep 52dp of height above the system bar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .height(52.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Does nothing until details load. Otherwise the route is the Lists route plus
                    // "/7/" and the paper's arXiv id (the last segment of detailLink).
                    IconButton(
                        onClick = {
                            val currentDetail = paperDetails ?: return@IconButton
                            val shortIdValue = currentDetail.detailLink?.substringAfterLast('/')
                            navController.navigate(RootDestination.Lists.route + "/7/${shortIdValue}")
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.rec_icon),
                            contentDescription = "Recommended",
                            tint = MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.size(20.dp)
                        )
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // Chinese locales get the translate drawable, and all other locales get
                    // zh_icon.
                    val translateIconRes =
                        if (isChineseLanguage) R.drawable.translate else R.drawable.zh_icon
                    IconButton(
                        onClick = {
                            // The bottom bar's gate: members, or the non-member daily quota, else pay.
                            val link = paperDetails?.detailLink ?: return@IconButton
                            val des = paperDetails?.des ?: return@IconButton
                            if (ArxivMemberShipManager.isVip || AXNonMemberUsageLimiter.canUseTranslation(link)) viewModel.translte(context, link, des)
                            else rootNavController.navigate(RootDestination.Payment.route)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        if (isTranslating) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = translateIconRes),
                                contentDescription = "Translate",
                                tint = MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // The Upload button replaces Chat when either the S3 URL or the extracted full
                    // text is missing.
                    if (!isS3UrlLoaded || !isPdfLoaded) {
                        IconButton(
                            onClick = {
                                paperDetails ?: return@IconButton
                                val isVip = ArxivMemberShipManager.isVip

                                if (!isVip) {
                                    rootNavController.navigate(RootDestination.Payment.route)
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.upload_icon),
                                contentDescription = "Upload",
                                tint = MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    } else {
                        IconButton(
                            onClick = {
                                val paper = paperDetails ?: return@IconButton
                                val isVip = ArxivMemberShipManager.isVip

                                if (isVip) {
                                    // The chat page finds the paper's text (cached by getPDFInfo)
                                    // by the PDF link, which the route passes.
                                    val pdfLink = Uri.encode(paper.pdf ?: "")
                                    // Uri.encode escapes the ':' and '/' in the link so it travels
                                    // as a single pdf_link query value. A null pdf becomes an
                                    // empty pdf_link.
                                    val messageType = MessageType.LLMChat.type
                                    navController.navigate(RootDestination.Chat.route + "?pdf_link=$pdfLink&type=$messageType")
                                } else {
                                    rootNavController.navigate(RootDestination.Payment.route)
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            Icon(
                                imageVector = Icons.Default.Chat,
                                contentDescription = "Chat",
                                tint = MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }
            }
        }
    ) { innerPadding ->
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .padding(bottom = 15.dp, top = 4.dp)
                .background(MaterialTheme.colorScheme.background),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Passes the nullable manager, so WebViewContent falls back to its 400dp height if no
            // manager exists.
            item { Box(modifier = Modifier.padding(horizontal = padding)) { WebViewContent(webView, viewModel.manager) } }
            item { Spacer(modifier = Modifier.height(20.dp)) }
            item { RecommendationSection(LocalContext.current, recommendations, isRecLoading, rootNavController) }
            item { Spacer(modifier = Modifier.height(30.dp)) }
        }
    }
    // Gets the same paperDetails and recommendations values this composition read, so its effects
    // see what the page shows.
    ArxivPaperDetailHtmlEffects(viewModel, manager, paperDetails, recommendations, isChineseLanguage, isDarkTheme)
}

/**
 * Fills detail.html from the paper on the first load and patches its sections afterwards, and
 * starts the related papers. Both detail variants run it (ArxivPaperDetailHeader).
 */
@Composable
internal fun ArxivPaperDetailHtmlEffects(
    viewModel: ArxivPaperDetailViewModel,
    manager: ArxivDetailWebViewManager,
    paperDetails: ArxivPaper?,
    recommendations: List<ArxivPaper>,
    isChineseLanguage: Boolean,
    isDarkTheme: Boolean
) {
    val context = LocalContext.current
    // Holds the paper used for the first HTML fill. The membership and language effect patches
    // from this copy, not from later paperDetails values.
    var oldDetail: ArxivPaper? by remember { mutableStateOf(null) }
    // Delegating to isVipState makes a membership change recompose this function and restart the
    // first LaunchedEffect.
    val isVip by ArxivMemberShipManager.isVipState

    // Also runs on first composition, but does nothing until the HTML has been loaded and
    // oldDetail is set. After that, a membership or language change re-renders the summary with
    // its canSummary flag, the subtitle and the Chinese description.
    LaunchedEffect(isVip, isChineseLanguage) {
        // isHtmlLoaded lives on the view model while oldDetail is remembered here. If this
        // composable is recreated while the flag stays true, oldDetail starts null again and this
        // effect stays idle.
        if (viewModel.isHtmlLoaded && oldDetail != null) {
            val newDetail = oldDetail!!
            // The icon is handed to the page as a data URI string in the section's parameter map.
            val listSummaryIcon = ArxivDetailWebViewManager.bitmapToBase64DataUri(
                R.drawable.list_summary,
                context
            )
            manager.updateSection(
                "summary",
                if (isChineseLanguage) newDetail.zhSummary else newDetail.enSummary,
                mapOf("listSummaryIconStr" to listSummaryIcon, "canSummary" to isVip)
            )

            manager.updateSection(
                "subtitle",
                if (isChineseLanguage) newDetail.znTitle else ""
            )

            val childCnDes = if (isChineseLanguage) newDetail.znDes else ""
            manager.updateSection("cnDescription", childCnDes)
        }
    }

    // Restarts when new details arrive or the language changes. A null paperDetails leaves
    // everything untouched.
    LaunchedEffect(paperDetails, isChineseLanguage) {
        val paperNow = paperDetails ?: return@LaunchedEffect

        // The flag is set before loading starts, so a restart during the load takes the patch
        // branch instead of loading detail.html a second time.
        if (!viewModel.isHtmlLoaded) {
            viewModel.isHtmlLoaded = true
            oldDetail = paperNow

            // The trailing lambda performs the first fill in a fixed order: height observer, every
            // section, MathJax refresh after all text is in place, and finally a height request so
            // contentHeight reflects the filled page.
            manager.loadLocalHtml(context, "detail.html", { isDarkTheme }) {
                manager.injectAutoHeightObserver()

                val listSummaryIcon = ArxivDetailWebViewManager.bitmapToBase64DataUri(
                    R.drawable.list_summary,
                    context
                )

                manager.updateSection("title", paperNow.title)
                manager.updateSection(
                    "subtitle",
                    if (isChineseLanguage) paperNow.znTitle else ""
                )
                manager.updateSection("authors", paperNow.authors)
                manager.updateSection(
                    "summary",
                    if (isChineseLanguage) paperNow.zhSummary else paperNow.enSummary,
                    mapOf("listSummaryIconStr" to listSummaryIcon, "canSummary" to ArxivMemberShipManager.isVip)
                )
                manager.updateSection("enDescription", paperNow.des)
                val resolvedCnDes = if (isChineseLanguage) paperNow.znDes else ""
                manager.updateSection("cnDescription", resolvedCnDes)
                manager.updateSection("comments", paperNow.comments)
                manager.updateSection("subjects", paperNow.subjects)
                manager.updateSection("citation", paperNow.cite_as)
                manager.updateSection("submissionHistory", paperNow.submission_history)
                manager.refreshMathJax()

                manager.requestContentHeight()
            }
        } else {
            // Later runs patch only the three language-dependent sections. This summary update
            // passes no icon or canSummary parameters, unlike the first fill and the membership
            // effect.
            manager.updateSection(
                "subtitle",
                if (isChineseLanguage) paperNow.znTitle else ""
            )
            manager.updateSection(
                "summary",
                if (isChineseLanguage) paperNow.zhSummary else paperNow.enSummary
            )
            manager.updateSection(
                "cnDescription",
                if (isChineseLanguage) paperNow.znDes else ""
            )
        }

        // recommendations is not an effect key, so this check uses the list from the composition
        // that started the effect. Loading is requested only while that list is empty.
        if (recommendations.isEmpty()) {
            viewModel.loadRecommendations(paperNow)
        }
    }
}

/** Share the paper's link, or open it in the browser: the top-bar actions of both detail variants. */
@Composable
internal fun ArxivPaperDetailLinkActions(viewModel: ArxivPaperDetailViewModel) {
    val context = LocalContext.current
    // Both buttons read paperDetails.value at click time and do nothing while it is null.
    IconButton(onClick = {
        viewModel.paperDetails.value?.let {
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "https://arxiv.org${it.detailLink}")
                type = "text/plain"
            }
            // A null title shows the system chooser with its default heading.
            val shareIntent = Intent.createChooser(intent, null)
            context.startActivity(shareIntent)
        }
    }) {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = "share",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
    IconButton(onClick = {
        viewModel.paperDetails.value?.let {
            val uri = Uri.parse("https://arxiv.org${it.detailLink}")
            // ACTION_VIEW hands the https URI to whichever installed app handles it, normally a
            // browser.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.safari_icon),
            contentDescription = "Safari",
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * Sizes the WebView to the dp height the page reports through manager.contentHeight. Before any
 * height arrives, or without a manager, the box is 400dp tall.
 */
@Composable
fun WebViewContent(webView: WebView, manager: ArxivDetailWebViewManager?) {
    val contentHeightDp = manager?.contentHeight?.value ?: 0
    // Only converts the Int dp value to Dp, recomputed when the reported height changes.
    val contentHeight = remember(contentHeightDp) { contentHeightDp.dp }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (contentHeight > 0.dp) contentHeight else 400.dp)
            .background(Color.Red.copy(alpha = 0.1f)),
        contentAlignment = Alignment.TopStart
    ) {
        // The factory returns the view model's existing WebView instead of creating one. update
        // reruns on recomposition, which a contentHeight change triggers because it is read above.
        AndroidView(
            factory = { webView },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                val params = view.layoutParams
                if (params != null && contentHeightDp > 0) {
                    // Layout params are in pixels, so the dp height is multiplied by the density.
                    // For example, 1200dp at density 2.75 gives 3300px.
                    val targetHeightPx = (contentHeightDp * view.resources.displayMetrics.density).toInt()
                    // Writes the params only when the pixel height differs, avoiding a relayout
                    // request on every update.
                    if (params.height != targetHeightPx) {
                        params.height = targetHeightPx
                        view.layoutParams = params
                    }
                }
            }
        )
    }
}
