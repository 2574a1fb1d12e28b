/*
 * Feeds Paging with the user's reading history, one numbered page per request, starting at 1.
 * getRefreshKey turns the anchor back into a page number through the prevKey and nextKey values
 * that load set. A null response gives an empty page, which stops further loading. A thrown
 * exception becomes LoadResult.Error.
 */
package com.peltatix.arxivchat.viewmodel.PagingSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository

/**
 * 已阅论文分页数据源。
 * <p>
 *     从服务端按页拉取阅读历史论文。
 * </p>
 */
class ArxivReadPagingSource(
    private val dataRepository: DataRepository
) : PagingSource<Int, ArxivPaper>() {

    override fun getRefreshKey(state: PagingState<Int, ArxivPaper>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            when {
                // An anchor page with prevKey 4 refreshes from page 5. If there is no prevKey,
                // nextKey minus 1 is used.
                anchorPage?.prevKey != null -> anchorPage.prevKey!! + 1
                anchorPage?.nextKey != null -> anchorPage.nextKey!! - 1
                else -> null
            }
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ArxivPaper> {
        val page = params.key ?: 1
        return try {
            val response = dataRepository.fetchReadHistoryPapers(page)
            val papers = response?.data?.papers ?: emptyList()
            LoadResult.Page(
                data = papers,
                prevKey = if (page == 1) null else page - 1,
                // 如果返回结果为空，则意味着没有更多数据
                nextKey = if (papers.isNotEmpty()) page + 1 else null
            )
        } catch (e: Exception) {
            // Failures reach Paging as a load error instead of crashing the collector.
            LoadResult.Error(e)
        }
    }
}
