/*
 * Renders the paper list page for one author: a column with a top app bar above a paged list. The
 * follow state is read from the view model's StateFlow, so the follow button redraws whenever the
 * view model publishes a new value. The page loads no data itself. The caller supplies the paged
 * items and the click handler, which go straight to the list view.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems

import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivAuthorViewModel
import com.peltatix.arxivchat.views.ArxivPaperListContentWithArxivPaper
import com.peltatix.arxivchat.views.FollowButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArxivAuthorListPage(
    navController: NavController,
    vm: ArxivAuthorViewModel,
    items: LazyPagingItems<ArxivPaper>,
    modifier: Modifier = Modifier,
    onClick: (arxivPaper: ArxivPaper) -> Unit
) {
    // collectAsState subscribes while this composable is in composition, and each new isFollowed
    // value recomposes the follow button.
    val isFollowed by vm.isFollowed.collectAsState()
    // navigationBarsPadding insets the whole column, so the last list rows stay clear of the
    // system navigation bar.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
    ) {
        CenterAlignedTopAppBar(
            title = {
                Text(
                    text = vm.authorName,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    // With contentDescription set to null, accessibility services get no label for
                    // this back button.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null
                    )
                }
            },
            actions = {
                // Following requires a signed-in user; otherwise show the login dialog
                FollowButton(isFollowed, onToggleFollow = {
                    if (!ArxivUserManager.isLoggedIn()) {
                        // Navigation is by route string, so a destination registered under exactly
                        // this route must exist in the NavHost, or navigate throws.
                        navController.navigate("login_dialog")
                    } else {
                        // The page never flips isFollowed locally; the new state reaches the
                        // button only through the view model's flow collected above.
                        vm.toggleFollow()
                    }
                })
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        )

        // Only the list gets the horizontal padding, so the app bar keeps the full width.
        ArxivPaperListContentWithArxivPaper(
            items,
            modifier = Modifier.padding(horizontal = 16.dp),
            onClick = onClick
        )
    }

}
