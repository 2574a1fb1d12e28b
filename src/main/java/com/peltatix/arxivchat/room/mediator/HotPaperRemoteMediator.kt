/*
 * Supplies Paging with pages of hot papers fetched from the network and cached in Room. Each load
 * picks a page number, fetches it through DataRepository and maps the results to HotPaperEntity
 * rows with a running order index. It then writes those rows in one transaction. The currentPage
 * field carries progress between APPEND calls, and REFRESH resets it.
 */
package com.peltatix.arxivchat.room.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction

import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.HotPaperEntity
import com.peltatix.arxivchat.room.utils.toHotEntity

@OptIn(ExperimentalPagingApi::class)
class HotPaperRemoteMediator(
    val db: PaperDataBase,
    private val dataRepository: DataRepository
) : RemoteMediator<Int, HotPaperEntity>() {
    /**
     * The last page that returned rows; APPEND asks for the page after it.
     */
    private var currentPage = 1

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, HotPaperEntity>
    ): MediatorResult {
        try {
            val page = when (loadType) {
                LoadType.REFRESH -> {
                    currentPage = 1; 1
                }

                LoadType.APPEND -> currentPage + 1
                // Nothing is ever loaded before the first item, so the list only grows at its end.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            }

            val response = dataRepository.fetchHotPapers(page)
            // The order index assumes 50 papers per page; for example, page 3 at index 4 gives 2 *
            // 50 + 4 = 104.
            val papers = response?.data?.papers?.mapIndexed { index, hotPaper ->
                hotPaper.toHotEntity().copy(
                    orderIndex = (page - 1) * 50 + index
                )
            } ?: emptyList()

            // Clearing and inserting in one transaction keeps readers from seeing the table empty
            // before the new rows arrive.
            db.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    db.hotPaperDao().clear() // 全局清空
                }
                db.hotPaperDao().insertAll(papers)
            }

            // The page number moves forward only when rows arrived, so an empty append leaves it
            // unchanged.
            if (papers.isNotEmpty()) currentPage = page

            // A null or empty response ends pagination.
            return MediatorResult.Success(endOfPaginationReached = papers.isEmpty())

        } catch (e: Exception) {
            return MediatorResult.Error(e)
        }
    }
}
