/*
 * Feeds Paging with the user's favorite papers from the repository, one numbered page per request,
 * starting at page 1. load wraps each fetched list with the keys of the neighbouring pages.
 * getRefreshKey maps the visible anchor back to a page number through those same keys. A missing
 * response becomes an empty page, which ends further loading. Any exception is returned as a
 * LoadResult.Error.
 */
package com.peltatix.arxivchat.viewmodel.PagingSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository

/**
 * 收藏列表分页数据源。
 * <p>
 *     从服务端按页拉取收藏论文，并转换为 [ArxivPaper] 列表供 Paging 消费。
 * </p>
 */
class ArxivFavoritePagingSource(
    private val dataRepository: DataRepository
) : PagingSource<Int, ArxivPaper>() {

    /**
     * 根据锚点位置计算刷新后的起始页。
     * <p>
     *     优先使用最近页的 prevKey + 1，无法推导时回退到 nextKey - 1。
     * </p>
     */
    override fun getRefreshKey(state: PagingState<Int, ArxivPaper>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            when {
                // The !! cannot throw here, because the branch condition has just checked that
                // prevKey is not null.
                anchorPage?.prevKey != null -> anchorPage.prevKey!! + 1
                anchorPage?.nextKey != null -> anchorPage.nextKey!! - 1
                else -> null
            }
        }
    }

    /**
     * 加载指定页的收藏数据。
     * <p>
     *     将网络结果的 papers 映射为列表并构造上一页与下一页的 key；当返回为空时停止后续加载。
     * </p>
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ArxivPaper> {
        // A null key marks the initial load. For page 2 with results, the keys become prevKey 1
        // and nextKey 3.
        val page = params.key ?: 1
        return try {
            val response = dataRepository.fetchFavoritePapers(page)
            val papers = response?.data?.papers ?: emptyList()
            LoadResult.Page(
                data = papers,
                prevKey = if (page == 1) null else page - 1,
                // 如果返回结果为空，则意味着没有更多数据，nextKey为null
                nextKey = if (papers.isNotEmpty()) page + 1 else null
            )
        } catch (e: Exception) {
            // The error is returned to Paging instead of being rethrown, so it reaches the list's
            // load state.
            LoadResult.Error(e)
        }
    }
}
