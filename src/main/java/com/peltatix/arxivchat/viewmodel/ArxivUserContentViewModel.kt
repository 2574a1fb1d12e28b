/*
 * Supplies paged read history and paged favorite papers for a user-content screen. Read history
 * follows ArxivUserManager.currentUser: while it is null a Room-backed pager, mapped from entities
 * to ArxivPaper, is shown, otherwise a network pager over DataRepository. Favorites come from
 * Room, with FavoritePaperRemoteMediator filling the table from the repository. Every EventBus
 * event calls refreshData and sets refreshTrigger to true.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import com.peltatix.arxivchat.room.mediator.FavoritePaperRemoteMediator
import com.peltatix.arxivchat.room.utils.toPaper
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivReadPagingSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@HiltViewModel
class ArxivUserContentViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val db: PaperDataBase
) : ViewModel() {

    /**
     * flatMapLatest below cancels the previous pager's collection whenever this emits a new user.
     */
    private val userFlow = ArxivUserManager.currentUser
    /**
     * This class only ever writes true here, once per EventBus event.
     */
    val refreshTrigger = MutableStateFlow(false)
    /**
     * With replay = 1 the latest Unit is kept, so a collector that subscribes later still receives
     * one emission.
     */
    private val readHistoryRefreshTrigger = MutableSharedFlow<Unit>(replay = 1)


    /**
     * Seeds the replay cache once at construction.
     */
    init {
        viewModelScope.launch {
            readHistoryRefreshTrigger.emit(Unit)
        }
    }

    /**
     * Pages of 50 without placeholders; cachedIn comes after map, so each page is converted once
     * and shared by later collectors.
     */
    private val localReadHistoryPager = Pager(
        PagingConfig(
            pageSize = 50,
            enablePlaceholders = false,
            initialLoadSize = 50
        )
    ) {
        // Called again for each new generation, since Room invalidates its PagingSource when the
        // table changes.
        db.readPaperDao().pagingSource()
    }.flow.map { pagingData ->
        pagingData.map { entity -> entity.toPaper() }
    }.cachedIn(viewModelScope)

    private val remoteReadHistoryPager = Pager(
        PagingConfig(
            pageSize = 50,
            enablePlaceholders = false,
            initialLoadSize = 50
        )
    ) {
        // A fresh source is built per generation because an invalidated PagingSource cannot be
        // reused.
        ArxivReadPagingSource(dataRepository)
    }.flow.cachedIn(viewModelScope)

    // 未登录时读取本地阅读记录，登录后读取远程阅读记录
    val readHistoryPapers: Flow<PagingData<ArxivPaper>> = userFlow.flatMapLatest { user ->
        if (user == null) localReadHistoryPager else remoteReadHistoryPager
    }

    /**
     * First load is 20 rows, then pages of 50; the mediator writes into Room, and the DAO paging
     * source picks those rows up.
     */
    @OptIn(ExperimentalPagingApi::class)
    val favoritePapers: Flow<PagingData<FavoritePaperEntity>> = Pager(
        config = PagingConfig(pageSize = 50, initialLoadSize = 20),
        // 配置 RemoteMediator
        remoteMediator = FavoritePaperRemoteMediator(db, dataRepository)
    ) {
        db.favoritePaperDao().pagingSource()
    }.flow.cachedIn(viewModelScope)


    init {
        viewModelScope.launch {
            // All three branches act the same; collection lasts until viewModelScope is cancelled.
            EventBus.events.collect { event ->
                when (event) {
                    is AppEvent.UpdateUserContentPage -> {
                        refreshData()
                        refreshTrigger.value = true
                    }
                    is AppEvent.Logout ->{
                        refreshData()
                        refreshTrigger.value = true
                    }
                    else -> {
                        refreshData()
                        refreshTrigger.value = true
                    }
                }
            }
        }
    }


    /**
     * Launching here lets non-suspending callers trigger a refresh.
     */
    fun refreshData() {
        viewModelScope.launch {
            readHistoryRefreshTrigger.emit(Unit)
        }
    }
}
