/*
 * Keeps the local find-paper table filled from the remote "cs" paper listing as Paging asks for
 * more data. A REFRESH clears the table and loads page 1, an APPEND fetches the page after the
 * last one that returned papers, and a PREPEND never fetches. Each page's papers are written in
 * one transaction. currentPage moves forward only when a page returns papers, so an empty page
 * ends paging without skipping a page number.
 */
package com.peltatix.arxivchat.room.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.FindPaperEntity
import com.peltatix.arxivchat.room.utils.toFindEntity

@OptIn(ExperimentalPagingApi::class)
class FindPaperRemoteMediator(
    val db: PaperDataBase,
    private val dataRepository: DataRepository,
) : RemoteMediator<Int, FindPaperEntity>() {
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, FindPaperEntity>,
    ): MediatorResult {
        val page =
            when (loadType) {
                LoadType.REFRESH -> {
                    currentPage = 1
                    1
                }
                LoadType.PREPEND -> {
                    return MediatorResult.Success(endOfPaginationReached = true)
                }
                // currentPage holds the last page that returned papers, so after pages 1 and 2
                // have loaded this asks for page 3.
                LoadType.APPEND -> currentPage + 1
            }
        try {
            // A null response or a missing paper list becomes an empty list, and an empty list
            // reports the end of pagination.
            val response = dataRepository.fetchFindPapers(page, "cs")
            // Each page holds 50 papers, so the order continues across pages
            val papers =
                response?.data?.papers?.mapIndexed { index, paperData ->
                    paperData.toFindEntity().copy(
                        orderIndex = index + (page - 1) * 50,
                    )
                } ?: emptyList()
            // Clearing and inserting in one transaction means a refresh never leaves the table
            // empty between the two steps.
            db.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    db.findPaperDao().clear()
                }
                db.findPaperDao().insertAll(papers)
            }
            if (papers.isNotEmpty()) {
                currentPage = page
            }
            return MediatorResult.Success(endOfPaginationReached = papers.isEmpty())
        } catch (e: Exception) {
            // Any network or database failure becomes an Error result and leaves currentPage
            // unchanged, so a retried APPEND asks for the same page.
            return MediatorResult.Error(e)
        }
    }

    private var currentPage = 1
}
