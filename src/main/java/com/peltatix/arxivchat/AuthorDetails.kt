package com.peltatix.arxivchat

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.peltatix.arxivchat.pages.ArxivAuthorListPage
import com.peltatix.arxivchat.viewmodel.ArxivAuthorViewModel

/**
 * The root "author_details/{authorName}" destination: the author's papers; the view model reads
 * the name from the route.
 */
@Composable
fun authorDetails(navController: NavHostController) {
    val vm = hiltViewModel<ArxivAuthorViewModel>()
    ArxivAuthorListPage(navController, vm, vm.pager.collectAsLazyPagingItems()) { paper ->
        navController.navigate("car_details/${paper.id}/${paper.secondCat}") { launchSingleTop = true }
    }
}
