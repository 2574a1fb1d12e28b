/*
 * Picks one of two layouts from the shared signed-in user state held by ArxivUserManager rather
 * than from a parameter, so the caller always supplies the paged follow list even when it will not
 * be shown. Only the signed-in branch uses items, onClick and onLongClick; only the signed-out
 * branch uses onBlankClick.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.views.ArxivPaperListContent

/**
 * 关注列表页面：未登录时展示空提示（无按钮），点击空白处触发 onBlankClick；已登录时展示分页论文列表。
 */
@Composable
fun ArxivFollowPage(
    items: LazyPagingItems<FollowPaperEntity>,
    modifier: Modifier = Modifier,
    onClick: (ArxivPaper) -> Unit,
    onLongClick: (ArxivPaper) -> Unit = {},
    onBlankClick: () -> Unit = {}
) {
    // collectAsState subscribes to the global user flow, so signing in or out recomposes this page
    // and swaps the branch without the caller doing anything.
    val currentUser by ArxivUserManager.currentUser.collectAsState()
    val colorScheme = MaterialTheme.colorScheme

    if (currentUser == null) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .clickable { onBlankClick() }
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.no_authors_followed_yet),
                color = colorScheme.onSurfaceVariant,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.follow_author_to_read_new_papers),
                color = colorScheme.onSurfaceVariant,
                fontSize = 14.sp
            )
        }
    } else {
        // The caller's modifier goes to the list unchanged, so sizing set by the caller applies in
        // both states.
        ArxivPaperListContent(
            items = items,
            modifier = modifier,
            category = "follow_list",
            onClick = onClick,
            onLongClick = onLongClick
        )
    }
}
