/*
 * Feeds Paging with the papers of one author, fetching a numbered page per request, and passes the
 * author id from every response to the callback. load and getRefreshKey share one key scheme, and
 * an empty page ends the list.
 */
package com.peltatix.arxivchat.viewmodel.PagingSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository

/**
 * 作者论文分页数据源。
 * 从服务端分页获取作者的论文列表。
 */
class ArxivAuthorPagingSource(
    private val repository: DataRepository,
    private val authorName: String,
    private val onAuthorIdLoaded: (Int?) -> Unit = {}
) : PagingSource<Int, ArxivPaper>() {

    override fun getRefreshKey(state: PagingState<Int, ArxivPaper>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // With an anchor page loaded at key 3, prevKey is 2, so the refresh restarts at 3. The
            // first page has no prevKey, so the nextKey of 2 minus 1 gives 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ArxivPaper> {
        val page = params.key ?: 1
        val response = repository.getAuthorPapers(page = page, authorName = authorName)
        // This runs on every load, including later pages, and passes null when the response or its
        // data is missing.
        onAuthorIdLoaded(response?.data?.author_id)
        val papers = response?.data?.papers ?: emptyList()
        return LoadResult.Page(
            data = papers,
            prevKey = if (page == 1) null else page - 1,
            nextKey = if (papers.isNotEmpty()) page + 1 else null
        )
    }
}
