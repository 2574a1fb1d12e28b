/*
 * Provides the hot-papers paged stream, read from hotPaperDao in Room and filled by
 * HotPaperRemoteMediator through DataRepository.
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
import com.peltatix.arxivchat.room.mediator.HotPaperRemoteMediator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ArxivHotViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val db: PaperDataBase,
) : ViewModel() {

    /**
     * Here the first load asks for 100 items, two pages of 50, unlike the 20 used by the find and
     * follow pagers. cachedIn shares the loaded pages across collectors in viewModelScope.
     */
    @OptIn(ExperimentalPagingApi::class)
    val pager = Pager(
        config = PagingConfig(pageSize = 50, initialLoadSize = 100),
        remoteMediator = HotPaperRemoteMediator(db, dataRepository),
        pagingSourceFactory = { db.hotPaperDao().pagingSource() }
    ).flow.cachedIn(viewModelScope)
}
