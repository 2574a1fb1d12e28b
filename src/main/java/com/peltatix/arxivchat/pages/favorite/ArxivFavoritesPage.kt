/*
 * Shows the favorites list only while a user is signed in, reading the current user from
 * ArxivUserManager as Compose state so the page reacts to login changes. With no user, it ignores
 * the items and shows a centered two-line empty message. Otherwise it passes the items and onClick
 * to ArxivPaperListContent under the "favorite_list" category.
 */
package com.peltatix.arxivchat.pages.favorite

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
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.views.ArxivPaperListContent

/**
 * Arxiv收藏列表页面
 * 显示用户收藏的论文列表
 * 当用户未登录时显示空页面
 * 
 * @param items 收藏的论文数据
 * @param onClick 点论文项的回调函数
 */
@Composable
fun ArxivFavoritesPage(
    items: LazyPagingItems<out FavoritePaperEntity>,
    onClick: (ArxivPaper) -> Unit
) {
    // collectAsState with no initial value reads a StateFlow, so signing in or out switches the
    // branch below on the next recomposition without the caller passing login status.
    val currentUser by ArxivUserManager.currentUser.collectAsState()
    
    // 当用户未登录时显示空页面
    if (currentUser == null) {
        // The empty clickable absorbs taps so they don't reach what lies underneath. It comes
        // before padding, so the padded margin also absorbs them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable { } // 禁止点击穿透
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both messages share the theme colour and font and differ only in size, 16 sp here
            // and 14 sp below.
            Text(
                text = stringResource(R.string.no_favorite_papers),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
            // An 8 dp gap separates the title from the explanatory line.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.favorite_papers_info),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
    } else {
        // 用户已登录，显示收藏列表
        ArxivPaperListContent(
            items = items,
            category = "favorite_list",
            onClick = onClick
        )
    }
}
