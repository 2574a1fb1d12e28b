/*
 * Renders the footer row shown when loading a further page fails: the failure message in red above
 * a retry button, centred in a LazyColumn item. invoke is a LazyItemScope extension, so it must be
 * called from inside an item block with this object as its dispatch receiver.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.peltatix.arxivchat.room.entity.CommonPaperEntity

internal class AppendErrorItem(
    private val state: LoadState,
    private val papers: LazyPagingItems<out CommonPaperEntity>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The cast assumes the caller passes an Error state; any other LoadState throws here.
            val err = (state as LoadState.Error).error
            Text(text = "加载更多失败：" + (err.localizedMessage ?: "未知错误"), color = Color.Red)
            Spacer(Modifier.height(8.dp))
            // retry() reruns the failed page load through the shared paging items.
            Button(onClick = { papers.retry() }) { Text("重试") }
        }
    }
}
