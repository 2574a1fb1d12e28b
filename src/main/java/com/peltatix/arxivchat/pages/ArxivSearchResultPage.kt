/*
 * Shows arXiv search results under a top bar with a text field, backed by a Hilt-provided view
 * model that holds the current query and a paging flow. The bar edits a local copy of the query
 * and only sends it out when the user presses the keyboard's Done key or the 完成 button. At that
 * point the query goes to the view model, the paging items reload, and the caller's onSearchClick
 * runs. The body shows a prompt, a spinner or the paper list, depending on the view model's query
 * and the paging load state.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.ui.theme.searchBarBackground
import com.peltatix.arxivchat.ui.theme.searchBarText
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivSearchViewModel
import com.peltatix.arxivchat.views.ArxivPaperListContentWithArxivPaper

/**
 * The caller's onSearchClick receives each submitted query, and onClick receives the paper tapped
 * in the result list.
 */
@Composable
fun ArxivSearchResultPage(
    navController: NavController,
    onSearchClick: (String) -> Unit,
    onClick: (ArxivPaper) -> Unit
) {
    // hiltViewModel() scopes the view model to the current navigation entry, so the query and
    // pager survive recomposition of this screen.
    val searchViewModel: ArxivSearchViewModel = hiltViewModel()
    val searchQuery by searchViewModel.searchQuery.collectAsState()
    // Paging items are collected here so that both the top bar callback and the body read the same
    // instance.
    val searchPagingItems = searchViewModel.pager.collectAsLazyPagingItems()

    // The bar's onSearchQueryChange first hands the query to the view model, then calls refresh()
    // so paging reloads from the start after the new query is set.
    Scaffold(
        topBar = {
            ResultSearchBarTopAppBar(
                navController = navController,
                searchQuery = searchQuery,
                onSearchQueryChange = {
                    searchViewModel.updateQuery(it)
                    searchPagingItems.refresh()
                },
                onSearchClick = onSearchClick
            )
        }
    ) { innerPadding ->
        val loading = searchPagingItems.loadState.refresh is LoadState.Loading
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            val emptyText = "请输入关键词搜索"
            // Branch order matters: a blank query wins even when items are already loaded, so the
            // list is never shown for an empty search.
            when {
                searchQuery.isBlank() -> {
                    Text(
                        text = emptyText,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                // The spinner appears only on a first load with nothing to show. Example:
                // searching "transformer" from scratch gives itemCount 0 while loading, so the
                // spinner shows. A second search while 20 results are on screen keeps the old list
                // visible during the refresh.
                loading && searchPagingItems.itemCount == 0 -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                else -> {
                    // This branch also covers a finished load with zero results and a load error;
                    // any display for those cases depends on this list view.
                    ArxivPaperListContentWithArxivPaper(
                        items = searchPagingItems,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp),
                        onClick = onClick,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultSearchBarTopAppBar(
    navController: NavController,
    searchQuery: String,
    onSearchClick: (String) -> Unit,
    onSearchQueryChange: (String) -> Unit
) {
    // settings may be null. In that case the comparison below is false and the default icon branch
    // is used.
    val settings = SettingsManager.appSettings
    val colorScheme = MaterialTheme.colorScheme
    // The controller can be null when no software keyboard is available, which is why every hide()
    // call uses a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // 状态：本地管理查询文本
    var query by remember { mutableStateOf(searchQuery) }
    // 当 searchQuery 变化时同步到本地状态
    LaunchedEffect(searchQuery) {
        // Because the effect is keyed on searchQuery, it reruns only when the view model's query
        // changes. Any unsubmitted typing is then replaced by that value.
        query = searchQuery
    }

    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // 搜索输入框
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .padding(end = 16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(colorScheme.searchBarBackground)
                        .clickable { },
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Typing changes only the local query. Nothing reaches the view model or
                    // paging until Done or 完成 is pressed.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        textStyle = MaterialTheme.typography.bodySmall.copy(
                            color = colorScheme.searchBarText,
                            fontFamily = FontManager.sourceHanSerifCN,
                        ),
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxSize(),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (query.isNotBlank()) {
                                    // A blank or whitespace-only query makes Done do nothing, so
                                    // the keyboard stays open.
                                    keyboardController?.hide()
                                    // Done updates the view model before calling onSearchClick,
                                    // while the 完成 button calls them in the opposite order.
                                    onSearchQueryChange(query)
                                    onSearchClick(query)
                                }
                            }
                        ),
                        cursorBrush = SolidColor(colorScheme.onBackground),
                        decorationBox = { innerTextField ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(start = 12.dp)
                            ) {
                                // In the reversed dark theme, the drawable is drawn in its own
                                // colors without a tint. Every other theme, and a null settings
                                // value, uses the tinted Material search icon.
                                if (settings?.currentThemeResId == R.style.ChatDarkResReversedTheme) { // 自定义主题 - 图标反色
                                    Icon(
                                        painter = painterResource(id = R.drawable.search),
                                        contentDescription = "搜索",
                                        tint = Color.Unspecified,
                                        modifier = Modifier.size(20.dp)
                                    )
                                } else { // 默认主题 - 图标默认显示
                                    Icon(
                                        imageVector = Icons.Filled.Search,
                                        contentDescription = "搜索",
                                        tint = colorScheme.searchBarText,
                                        modifier = Modifier.size(20.dp)
                                    )
                                }
                                Spacer(modifier = Modifier.width(8.dp))

                                // 输入文本（由 decorationBox 提供）
                                Box(modifier = Modifier.weight(1f)) {
                                    // The placeholder checks isEmpty, not isBlank. A query of two
                                    // spaces therefore hides the placeholder while the action
                                    // button still shows 取消.
                                    if (query.isEmpty()) {
                                        Text(
                                            text = "搜索...",
                                            color = colorScheme.searchBarText,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                    // innerTextField is drawn after the placeholder inside the
                                    // same Box, so the cursor and text sit over the hint's
                                    // position.
                                    innerTextField()
                                }
                            }
                        }
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(
                onClick = {
                    navController.popBackStack()
                    keyboardController?.hide()
                }
            ) {
                // Color.Unspecified keeps the arrow drawable's own colors instead of tinting it
                // with the bar's content color.
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_left), // 返回箭头
                    contentDescription = "Back",
                    tint = Color.Unspecified,
                    modifier = Modifier.size(18.dp, 16.dp)
                )
            }
        },
        actions = {
            if (query.isNotBlank()) {
                // The 完成 button appears only when the query contains a non-whitespace character.
                // It submits the same text the Done key would.
                TextButton(
                    onClick = {
                        keyboardController?.hide()
                        onSearchClick(query)
                        onSearchQueryChange(query)
                    }
                ) {
                    Text(text = "完成")
                }
            } else {
                // 取消 leaves the screen without submitting the local query, so the view model keeps
                // whatever query it had before.
                TextButton(onClick = {
                    keyboardController?.hide()
                    navController.popBackStack()
                }) {
                    Text(text = "取消")
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = colorScheme.background,
            titleContentColor = colorScheme.background
        )
    )
}
