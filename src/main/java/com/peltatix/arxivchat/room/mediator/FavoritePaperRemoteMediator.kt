/*
 * Fetches favorite papers page by page through DataRepository and writes them into Room for a
 * Paging source to read. REFRESH restarts at page 1 and replaces all rows, APPEND asks for the
 * next page, and PREPEND fetches nothing. currentPage persists between calls and advances only
 * after a non-empty page.
 */
package com.peltatix.arxivchat.room.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction

import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import com.peltatix.arxivchat.room.utils.toFavoriteEntity

@OptIn(ExperimentalPagingApi::class)
class FavoritePaperRemoteMediator(
    private val db: PaperDataBase,
    private val dataRepository: DataRepository
) : RemoteMediator<Int, FavoritePaperEntity>() {

    private var currentPage = 1

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, FavoritePaperEntity>
    ): MediatorResult {
        val loadPage: Int

        when (loadType) {
            LoadType.REFRESH -> {
                currentPage = 1
                loadPage = currentPage
            }
            LoadType.PREPEND -> {
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            LoadType.APPEND -> {
                // After pages 1 and 2 have loaded, currentPage is 2, so this requests page 3.
                loadPage = currentPage + 1
            }
        }

        try {
            val response = dataRepository.fetchFavoritePapers(loadPage)

            // A null response or null data counts as an empty page, which ends pagination.
            val papers = response?.data?.papers.orEmpty()
            val entities = papers.mapIndexed { index, paper ->
                val globalPosition = (loadPage - 1) * 50 + index
                // On page 3, index 4 gets orderIndex (3-1)*50+4 = 104.
                paper.toFavoriteEntity().copy(orderIndex = globalPosition)
            }

            // Clearing and inserting in one transaction keeps readers from seeing an empty table
            // partway through a refresh.
            db.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    db.favoritePaperDao().clear()
                }
                db.favoritePaperDao().insertAll(entities)
            }

            if (entities.isNotEmpty()) {
                currentPage = loadPage
            }

            val isEnd = entities.isEmpty()
            return MediatorResult.Success(endOfPaginationReached = isEnd)

        } catch (e: Exception) {
            return MediatorResult.Error(e)
        }
    }
}
