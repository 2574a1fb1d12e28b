/*
 * Draws a back arrow whose click depends on the pager's current page. Page 0 pops the navigation
 * back stack, and later pages animate the pager backward within the caller's coroutine scope.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Leaves the page from the first pager page, otherwise steps back one intro page.
@Composable
internal fun ArxivPayBackButton(
    navController: NavController,
    scope: CoroutineScope,
    activePage: State<Int>,
    pagerState: PagerState,
    onSurface: androidx.compose.ui.graphics.Color
) {
    IconButton(
        onClick = {
            when(activePage.value){
                0 -> navController.popBackStack()
                // animateScrollToPage is a suspend function, so it runs in a coroutine launched
                // from the supplied scope. Any page above 1 jumps straight to page 1, not to the
                // page before it.
                1 -> scope.launch { pagerState.animateScrollToPage(page = 0) }
                else -> scope.launch { pagerState.animateScrollToPage(page = 1) }
            }
        }
    ) {
        Icon(
            Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "back",
            tint = onSurface
        )
    }
}
