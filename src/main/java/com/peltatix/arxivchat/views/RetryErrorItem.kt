/*
 * Renders the full-width error row for a failed load: the error's message in red above a retry
 * button, with wider padding than the append-failure footer. It takes the Error state directly, so
 * no cast is needed, and it accepts only paging items of ArxivPaper.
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
import com.peltatix.arxivchat.model.ArxivPaper

internal class RetryErrorItem(
    private val error: LoadState.Error,
    private val papers: LazyPagingItems<ArxivPaper>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Falls back to a fixed text when the exception has no localized message.
            Text(text = "加载失败：" + (error.error.localizedMessage ?: "未知错误"), color = Color.Red)
            Spacer(Modifier.height(12.dp))
            Button(onClick = { papers.retry() }) { Text("重试") }
        }
    }
}
