/*
 * Draws the bottom navigation bar and marks as selected the item whose route equals currentRoute.
 * A tap on another item navigates the inner controller to that route. The navigation pops back to
 * the graph's start destination while saving the popped state, and restores any state saved
 * earlier for the target.
 */
package com.peltatix.arxivchat

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.peltatix.arxivchat.ui.theme.homeBottomBarBackground
import com.peltatix.arxivchat.ui.theme.homeBottomBarIndicator
import com.peltatix.arxivchat.views.BottomNavItem

/**
 * The bottom bar of the shell: one item per tab, the current route's item selected. A tap switches
 * the inner graph to that tab, keeping one copy of each tab and its saved state.
 */
@Composable
fun MainBottomBarContent(
    bottomNavItems: List<BottomNavItem>,
    currentRoute: String?,
    mainNavController: NavHostController
) {
    val colorScheme = MaterialTheme.colorScheme
    NavigationBar(containerColor = colorScheme.homeBottomBarBackground) {
        bottomNavItems.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = {
                    if (currentRoute != item.route) {
                        // Tapping the item that is already selected does nothing, because the
                        // check above skips navigate.
                        mainNavController.navigate(item.route) {
                            // Popping to the start destination keeps the stack at the start plus
                            // at most one tab. saveState keeps each popped tab's state, and
                            // restoreState brings it back on return.
                            popUpTo(mainNavController.graph.findStartDestination().id) { saveState = true }
                            // launchSingleTop stops a second copy of the tab from being pushed if
                            // it is already on top.
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                },
                icon = { Icon(item.icon, contentDescription = item.label) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(indicatorColor = colorScheme.homeBottomBarIndicator)
            )
        }
    }
}
