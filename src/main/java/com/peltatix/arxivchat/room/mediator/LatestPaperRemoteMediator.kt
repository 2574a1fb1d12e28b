/*
 * Keeps a Room cache of the latest papers for one category and subject in step with the network,
 * page by page. REFRESH restarts at page 1, APPEND asks for currentPage + 1, and PREPEND ends at
 * once. Fetched papers are tagged with the subject and stored through latestPaperDao in one
 * transaction. Because rows carry their subject, a refresh replaces only this subject's rows and
 * leaves other subjects' cached lists in place.
 */
package com.peltatix.arxivchat.room.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction

import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.LatestPaperEntity
import com.peltatix.arxivchat.room.utils.toEntity

@OptIn(ExperimentalPagingApi::class)
class LatestPaperRemoteMediator(
    private val category: String,
    val subject: String,
    val db: PaperDataBase,
    private val dataRepository: DataRepository
) : RemoteMediator<Int, LatestPaperEntity>() {
    private var currentPage = 1

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, LatestPaperEntity>
    ): MediatorResult {
        try {
            val page = when (loadType) {
                LoadType.REFRESH -> {
                    currentPage = 1; 1
                }

                LoadType.APPEND -> currentPage + 1
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            }

            val response = dataRepository.fetchData(page, category, subject)
            // A null response, null data or null paper list all become an empty list, which ends
            // pagination below.
            val papers = response?.data?.papers?.map {
                if (it.userOpt?.isRead == true) {
                    println("dsfdsfdsfsd")
                }
                it.toEntity(subject)
            } ?: emptyList()

            db.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    // Only this subject's rows are removed, unlike a full clear of the table.
                    db.latestPaperDao().clearBySubject(subject)
                }
                db.latestPaperDao().insertAll(papers)
            }

            // An empty page leaves currentPage unchanged, so the next append asks for the same
            // page again.
            if (papers.isNotEmpty()) currentPage = page

            return MediatorResult.Success(endOfPaginationReached = papers.isEmpty())

        } catch (e: Exception) {
            // Any exception becomes an Error result; a failure inside withTransaction rolls back
            // the clear and the insert together.
            return MediatorResult.Error(e)
        }
    }
}
