package com.peltatix.arxivchat

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.viewmodel.ArxivFollowViewModel

/**
 * The Home tab: the news page with its Follow, Latest, Discover and Hot tabs. Papers open their
 * detail on the root graph; a guest who asks for categories or followed authors is sent to login.
 */
@Composable
fun HomeNavContent(
    rootNavController: NavHostController,
    innerPadding: PaddingValues,
    selectedCategoryIds: SnapshotStateList<String>,
    showCategorySelectionDialog: MutableState<Boolean>
) {
    val followViewModel = hiltViewModel<ArxivFollowViewModel>()
    val followPagingItems = followViewModel.pager.collectAsLazyPagingItems()
    val refresh by followViewModel.refreshTrigger.collectAsState()
    // A follow change or a login raises the trigger; the list reloads once and the trigger is reset.
    LaunchedEffect(refresh) {
        if (refresh) {
            followPagingItems.refresh()
            followViewModel.refreshTrigger.value = false
        }
    }
    ArxivNewsPage(
        navigateToDetail = { paper ->
            rootNavController.navigate("car_details/${paper.id}/${paper.secondCat}") { launchSingleTop = true }
        },
        onSubjectChange = { subject -> rootNavController.navigate("searchResult?subject=$subject") },
        onClose = { rootNavController.navigate("login_dialog") },
        modifier = Modifier.padding(innerPadding),
        followPagingItems = followPagingItems,
        subjects = selectedCategoryIds,
        onShowCategorySelection = {
            if (ArxivUserManager.isLoggedIn()) {
                showCategorySelectionDialog.value = true
            } else {
                rootNavController.navigate("login_dialog")
            }
        },
        // A non-member past the daily brief quota is sent to the membership page.
        onDailyReportLimitReached = { rootNavController.navigate("pay") }
    )
}
