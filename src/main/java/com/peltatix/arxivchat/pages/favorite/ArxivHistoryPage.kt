/*
 * Passes the history items and click callback straight to ArxivPaperListContentWithArxivPaper,
 * with no login check, unlike the favorites page, which hides its list when nobody is signed in.
 */
package com.peltatix.arxivchat.pages.favorite

import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.views.ArxivPaperListContentWithArxivPaper

/**
 * Arxiv历史列表页面
 * 显示用户的论文历史
 * 
 * @param items 历史论文数据
 * @param onClick 点论文项的回调函数
 */
@Composable
fun ArxivHistoryPage(
    items: LazyPagingItems<ArxivPaper>,
    onClick: (ArxivPaper) -> Unit
) {
    ArxivPaperListContentWithArxivPaper(
        items = items,
        onClick = onClick
    )
}
