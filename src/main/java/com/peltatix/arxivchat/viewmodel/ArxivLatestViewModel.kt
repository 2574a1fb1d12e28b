package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.peltatix.arxivchat.model.ArxivSummary
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.LatestPaperEntity
import com.peltatix.arxivchat.room.mediator.LatestPaperRemoteMediator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Opt-in is required because the pager uses a RemoteMediator, which Paging marks experimental.
 */
@OptIn(ExperimentalPagingApi::class)
class ArxivLatestViewModel(
    private val db: PaperDataBase,
    private val repository: DataRepository,
    val subject: String
) : ViewModel() {

    // Parse category from subject, e.g. "cs.AI" -> "cs"
    private val category: String = subject.substringBefore(".")

    // Summaries returned for the first page, filtered by subject
    private val _dailySummaries = MutableStateFlow<List<ArxivSummary>>(emptyList())
    val dailySummaries: StateFlow<List<ArxivSummary>> = _dailySummaries.asStateFlow()

    // Paged latest papers for this subject, backed by the local database
    val pager: Flow<PagingData<LatestPaperEntity>> = Pager(
        config = PagingConfig(pageSize = 50, initialLoadSize = 20),
        // Mediator fetches remote pages for the category and subject
        remoteMediator = LatestPaperRemoteMediator(
            category = category,
            subject = subject,
            db = db,
            dataRepository = repository
        ),
        pagingSourceFactory = {
            db.latestPaperDao().pagingSource(subject)
        }
    ).flow.cachedIn(viewModelScope)


    /**
     * Runs once per ViewModel instance, so configuration changes that keep the ViewModel do not
     * refetch the summary.
     */
    init {
        // Loads the summaries of page 1 for the top card.
        // The pager loading is handled automatically when the UI calls collectAsLazyPagingItems().
        viewModelScope.launch {
            // Pass category and subject to fetchData to get the daily summary
            val summaryResponse = repository.fetchData(
                page = 1,
                cat = category,
                subject = subject
            )
            // A null response or missing data yields an empty list instead of an error.
            val allSummaries = summaryResponse?.data?.summaries ?: emptyList()

            // Keep all returned summaries, but filter by subject if one is selected
            val filteredByClick = if (subject.isNotBlank()) {
                // Case-insensitive, so a summary tagged "CS.AI" still matches subject "cs.AI".
                allSummaries.filter { it.subject.equals(subject, ignoreCase = true) }
            } else {
                // A blank subject keeps every summary from the page.
                allSummaries
            }
            // Replaces the whole list at once, so collectors see one update.
            _dailySummaries.value = filteredByClick
        }
    }
}
