/*
 * Scrolls the pager with animation to the page after the active one.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

internal suspend fun advancePage(pagerState: PagerState, activePage: State<Int>) {
    pagerState.animateScrollToPage(activePage.value + 1)
}
