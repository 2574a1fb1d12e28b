/*
 * Shows a full-viewport error item for a paging list: the load error's message in red and a button
 * that makes the paging items retry the failed load.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.room.entity.CommonPaperEntity

internal class ErrorItemContent(
    private val error: LoadState.Error,
    private val papers: LazyPagingItems<out CommonPaperEntity>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = with(scope) { Modifier.fillParentMaxSize() }.padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "加载失败：" + (error.error.localizedMessage ?: "未知错误"),
                color = Color.Red,
            )
            Spacer(Modifier.height(12.dp))
            // Keyed on papers, remember keeps one RetryItemsAction per LazyPagingItems instance,
            // so recomposition reuses the same onClick; passing a different papers object creates
            // a new action.
            val retry = remember(papers) { RetryItemsAction(papers) }
            Button(onClick = retry) {
                Text("重试")
            }
        }
    }
}
