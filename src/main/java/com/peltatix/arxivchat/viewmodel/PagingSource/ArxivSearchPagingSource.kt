/*
 * Pages search results for one category and keyword pair, requesting a numbered page from the
 * repository each time. getRefreshKey derives a restart page from the neighbouring keys of the
 * anchor's page. An empty or missing result ends the list.
 */
package com.peltatix.arxivchat.viewmodel.PagingSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository

/**
 * 搜索结果分页数据源。
 * 根据分类和关键词从服务端分页拉取搜索论文。
 */
class ArxivSearchPagingSource(
    private val repository: DataRepository,
    private val category: String,
    private val key: String
) : PagingSource<Int, ArxivPaper>() {

    override fun getRefreshKey(state: PagingState<Int, ArxivPaper>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // If prevKey is null, as on page 1, the nextKey of 2 minus 1 yields 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ArxivPaper> {
        val page = params.key ?: 1
        // The page number starts at 1 on the first load.
        val response = repository.fetchSearchData(page = page, cat = category, key = key)
        // A null response is treated as an empty page, so nextKey becomes null and no further
        // pages load.
        val papers = response?.data?.papers ?: emptyList()
        return LoadResult.Page(
            data = papers,
            prevKey = if (page == 1) null else page - 1,
            nextKey = if (papers.isNotEmpty()) page + 1 else null
        )
    }
}
