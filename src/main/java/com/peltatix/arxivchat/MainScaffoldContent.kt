/*
 * Builds the shell shared by the Home, Search, Favorites and Settings tabs: a Scaffold whose
 * bottom bar reads the current route of mainNavController, and an inner NavHost on that same
 * controller that hosts the four tabs, starting at Home. Switching tabs goes through
 * mainNavController, while leaving the shell for paper details, search results or translate
 * history goes through rootNavController. The caller owns the category selection, the dialog flag
 * and the theme view model, and this function only passes them down to the tabs.
 */
package com.peltatix.arxivchat

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.pages.ArxivSearchPage
import com.peltatix.arxivchat.pages.ArxivTranslateHistoryPage
import com.peltatix.arxivchat.pages.favorite.ArxivUserContentPage
import com.peltatix.arxivchat.pages.favorite.ArxivUserContentPageState
import com.peltatix.arxivchat.viewmodel.ArxivUserContentViewModel
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import com.peltatix.arxivchat.views.BottomNavItem

/**
 * 在 Home / Favorites / Search / Settings 页面时
 * 展示"统一壳层"：底部导航栏 + 内部 NavHost (mainNavController)。
 */
@Composable
fun AnimatedContentScope.MainScaffoldContent(
    navBackStackEntry: NavBackStackEntry,
    mainNavController: NavHostController,
    rootNavController: NavHostController,
    themeViewModel: ThemeViewModel,
    selectedCategoryIds: SnapshotStateList<String>,
    showCategorySelectionDialog: MutableState<Boolean>
) {
    // Each of these routes also names a destination registered in the NavHost below, so the bar
    // and the graph must use the same route strings.
    val bottomNavItems = listOf(
        BottomNavItem.Home,
        BottomNavItem.Search,
        BottomNavItem.Favorites,
        BottomNavItem.Settings
    )

    // 用内部的 mainNavController 来获取当前页面路由
    // 这样底部栏就只对 Home/Favorites/Search/Settings 生效，与外层分离
    val currentNavBackStackEntry by mainNavController.currentBackStackEntryAsState()
    // Reading the State here recomposes the bar whenever the inner back stack changes. The value
    // is null until the NavHost has placed its first destination.
    val currentRoute = currentNavBackStackEntry?.destination?.route

    // The safe-drawing insets are applied once to the whole shell, so innerPadding only has to
    // account for the bottom bar.
    Scaffold(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
        bottomBar = {
            MainBottomBarContent(
                bottomNavItems     = bottomNavItems,
                currentRoute       = currentRoute,
                mainNavController  = mainNavController
            )
        }
    ) { innerPadding ->

        // ★ 这里是关键：使用 mainNavController + bottom nav container start route
        NavHost(
            navController = mainNavController,
            startDestination = BottomNavItem.Home.route
        ) {
            // Home gets the root controller so that its own navigation leaves the shell instead of
            // pushing onto the tab stack.
            composable(BottomNavItem.Home.route) {
                HomeNavContent(
                    rootNavController = rootNavController,
                    innerPadding = innerPadding,
                    selectedCategoryIds = selectedCategoryIds,
                    showCategorySelectionDialog = showCategorySelectionDialog
                )
            }
            composable(BottomNavItem.Favorites.route) {
                // hiltViewModel here is scoped to this tab's back stack entry, so the view model
                // lives as long as the Favorites entry does.
                val vm = hiltViewModel<ArxivUserContentViewModel>()
                val onPaperClick = { paper: ArxivPaper ->
                    // 在这里也用 rootNavController，因为可能跳到详情页
                    rootNavController.navigate("car_details/${paper.id}/${paper.secondCat}") {
                        // A repeated tap on the same paper reuses the details entry already on top
                        // instead of stacking a second copy.
                        launchSingleTop = true
                    }
                }
                // The page state bundles the view model, the click handler and a composable lambda
                // that renders the translate history content.
                ArxivUserContentPage(
                    ArxivUserContentPageState(
                        vm,
                        onPaperClick,
                        { ArxivTranslateHistoryPage(rootNavController) }
                    ),
                    Modifier.padding(innerPadding)
                )
            }
            composable(BottomNavItem.Search.route) {
                ArxivSearchPage(rootNavController) { key ->
                    // 从底部导航页面跳到搜索结果 -> 还是用 rootNavController
                    rootNavController.navigate("searchResult?key=${Uri.encode(key)}")
                }
            }
            composable(BottomNavItem.Settings.route) {
                ArxivSettingPage(
                    rootNavController,
                    Modifier.padding(innerPadding),
                    themeViewModel
                )
            }
        }
    }
}
