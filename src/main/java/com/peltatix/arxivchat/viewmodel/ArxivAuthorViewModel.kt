/*
 * Holds the state of an author screen: a paged flow of papers by the author named in saved state,
 * and whether the user follows that author. The paging source reports the author's id through a
 * callback. The first id reported triggers a fetch of the follow status. Login events fetch that
 * status again. toggleFollow posts the inverse status and changes local state only when the
 * repository reports success.
 */
package com.peltatix.arxivchat.viewmodel

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivAuthorPagingSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@HiltViewModel
class ArxivAuthorViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: DataRepository
) : ViewModel() {

    /**
     * Building the ViewModel throws IllegalStateException if the argument is absent.
     */
    val authorName: String = savedStateHandle.get<String>("authorName")
        ?: error("Missing authorName in SavedStateHandle")

    private val _authorId = MutableStateFlow<Int?>(null)
    private val authorId: StateFlow<Int?> = _authorId.asStateFlow()

    private val _isFollowed = MutableStateFlow(false)
    val isFollowed: StateFlow<Boolean> = _isFollowed.asStateFlow()

    /**
     * The callback stores only the first id, so sources rebuilt on refresh never replace it;
     * cachedIn shares loaded pages among collectors for the ViewModel's lifetime.
     */
    val pager: Flow<PagingData<ArxivPaper>> = Pager(
        config = PagingConfig(pageSize = 50, enablePlaceholders = false, initialLoadSize = 50),
        pagingSourceFactory = {
            ArxivAuthorPagingSource(
                repository,
                authorName,
                { id -> if (_authorId.value == null) _authorId.value = id }
            )
        }
    ).flow.cachedIn(viewModelScope)

    init {
        viewModelScope.launch {
            // The id is set at most once, so this normally fetches the status a single time.
            authorId.filterNotNull().collectLatest { id ->
                loadFollowStatus(id)
            }
        }

        // Listen for login events to reload follow status
        viewModelScope.launch {
            EventBus.events.filterIsInstance<AppEvent.Login>()
                .collect {
                    Log.d("ArxivAuthorViewModel", "Login success event received. Reloading follow status.")
                    // A login before any page has reported an id does nothing here; the collector
                    // above loads the status once the id arrives.
                    authorId.value?.let { loadFollowStatus(it) }
                }
        }
    }

    private fun loadFollowStatus(id: Int) {
        viewModelScope.launch {
            val status = repository.getAuthorFollowStatusRaw(id)
            _isFollowed.value = status
        }
    }

    fun toggleFollow() {
        viewModelScope.launch {
            // Toggling does nothing until paging has supplied an id.
            val id = authorId.value ?: return@launch
            val currentStatus = _isFollowed.value
            try {
                val success = repository.postFollowAuthorRaw(id, !currentStatus)
                // A false result or an exception leaves isFollowed unchanged and sends no event.
                if (success) {
                    _isFollowed.value = !currentStatus
                    EventBus.send(AppEvent.FollowChanged)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
