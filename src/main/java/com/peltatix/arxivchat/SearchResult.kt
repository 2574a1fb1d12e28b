package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.peltatix.arxivchat.pages.ArxivSearchResultPage
import com.peltatix.arxivchat.room.utils.Storage

/**
 * The root "searchResult?key=…&subject=…" destination. Each search is kept in the history; a
 * result opens its detail.
 */
@Composable
fun searchResult(navController: NavHostController, context: Context) {
    ArxivSearchResultPage(
        navController,
        onSearchClick = { Storage.addSearchHistory(context, it) },
        onClick = { paper ->
            navController.navigate("car_details/${paper.id}/${paper.secondCat}") { launchSingleTop = true }
        }
    )
}
