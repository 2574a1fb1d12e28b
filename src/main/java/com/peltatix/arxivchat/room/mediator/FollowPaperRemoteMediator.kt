/*
 * Keeps the local followed-paper table filled from the remote followed-papers listing, paging the
 * same way as the find mediator. A REFRESH clears the table and restarts at page 1, an APPEND asks
 * for the page after the last non-empty one, and a PREPEND always ends at once. No orderIndex is
 * set here, so the entities keep whatever toFollowEntity produces.
 */
package com.peltatix.arxivchat.room.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.room.utils.toFollowEntity

@OptIn(ExperimentalPagingApi::class)
class FollowPaperRemoteMediator(
    val db: PaperDataBase,
    private val dataRepository: DataRepository,
) : RemoteMediator<Int, FollowPaperEntity>() {
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, FollowPaperEntity>,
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
                // After pages 1 and 2 have loaded, currentPage is 2, so this requests page 3.
                LoadType.APPEND -> currentPage + 1
            }
        try {
            val response = dataRepository.getFollowedPapers(page)
            // A missing data block or paper list becomes an empty list, which stops further APPEND
            // loads.
            val papers =
                response.data?.papers?.map { paperData ->
                    paperData.toFollowEntity()
                } ?: emptyList()
            db.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    db.followPaperDao().clear()
                }
                db.followPaperDao().insertAll(papers)
            }
            // An empty page leaves currentPage where it was, so the counter always names the last
            // page that held papers.
            if (papers.isNotEmpty()) {
                currentPage = page
            }
            return MediatorResult.Success(endOfPaginationReached = papers.isEmpty())
        } catch (e: Exception) {
            // Failures from the fetch or the transaction are passed to Paging as Error results,
            // and the counter is left untouched.
            return MediatorResult.Error(e)
        }
    }

    private var currentPage = 1
}
