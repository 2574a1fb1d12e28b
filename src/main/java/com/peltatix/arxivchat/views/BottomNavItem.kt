/*
 * Defines the fixed set of bottom navigation destinations, each a singleton carrying a route
 * string, an icon and a label. Because the class is sealed, a when over these four objects can be
 * exhaustive without an else branch.
 */
package com.peltatix.arxivchat.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 底部导航条目定义
 */
sealed class BottomNavItem(
    val route: String,
    val icon: ImageVector,
    val label: String
) {
    object Home : BottomNavItem("home", Icons.Default.Home, "首页")
    object Favorites : BottomNavItem("favorites", Icons.Default.Favorite, "收藏")
    object Search : BottomNavItem("search", Icons.Default.Search, "搜索")
    object Settings : BottomNavItem("settings", Icons.Default.Settings, "设置")
}
