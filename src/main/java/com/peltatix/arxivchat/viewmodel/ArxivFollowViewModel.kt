/*
 * Serves the followed-papers paged stream, reading from Room and filled by
 * FollowPaperRemoteMediator through DataRepository. From construction on, it also listens to the
 * app event bus and raises refreshTrigger when follows change or a login happens.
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
import com.peltatix.arxivchat.room.mediator.FollowPaperRemoteMediator
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ArxivFollowViewModel @Inject constructor(
    dataRepository: DataRepository,
    private val db: PaperDataBase
) : ViewModel() {

    // 刷新触发器，收到关注变更或登录事件时置为 true
    val refreshTrigger = MutableStateFlow(false)

    /**
     * Collection lasts until viewModelScope is cleared. FollowChanged and Login both set the
     * trigger to true, and other event types are ignored.
     */
    init {
        viewModelScope.launch {
            EventBus.events.collect { event ->
                if (event is AppEvent.FollowChanged) {
                    refreshTrigger.value = true
                }
                if (event is AppEvent.Login) {
                    refreshTrigger.value = true
                }
            }
        }
    }

    /**
     * The first load asks for 20 items and later pages ask for 50. cachedIn keeps the loaded pages
     * in viewModelScope, so collectors that return after a configuration change reuse them.
     */
    @OptIn(ExperimentalPagingApi::class)
    val pager = Pager(
        config = PagingConfig(pageSize = 50, initialLoadSize = 20),
        remoteMediator = FollowPaperRemoteMediator(db, dataRepository),
        pagingSourceFactory = { db.followPaperDao().pagingSource() }
    ).flow.cachedIn(viewModelScope)
}
