/*
 * Exposes one paged stream of found papers. The Pager reads from the findPaperDao paging source in
 * Room, and FindPaperRemoteMediator fills that table through DataRepository when more data is
 * needed.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.mediator.FindPaperRemoteMediator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ArxivFindViewModel @Inject constructor(
    dataRepository: DataRepository,
    private val db: PaperDataBase
) : ViewModel() {

    /**
     * The first load asks for 20 items and later loads ask for 50. cachedIn keeps the loaded pages
     * in viewModelScope for new collectors.
     */
    @OptIn(ExperimentalPagingApi::class)
    val pager = Pager(
        config = PagingConfig(pageSize = 50, initialLoadSize = 20),
        remoteMediator = FindPaperRemoteMediator(db, dataRepository),
        pagingSourceFactory = { db.findPaperDao().pagingSource() }
    ).flow.cachedIn(viewModelScope)
}
