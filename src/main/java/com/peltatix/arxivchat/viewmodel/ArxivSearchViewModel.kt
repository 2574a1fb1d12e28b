/*
 * Turns a search key kept in SavedStateHandle into a paged flow of arXiv papers, limited to the
 * category taken from the "subject" argument. updateQuery writes the key, the state flow emits it,
 * and transformLatest swaps in a new Pager, cancelling collection of the previous one. A blank key
 * yields empty paging data without creating a Pager.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivSearchPagingSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

@HiltViewModel
class ArxivSearchViewModel @Inject constructor(
    dataRepository: DataRepository,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val rawSubject: String = savedStateHandle["subject"] ?: ""
    /**
     * The category is the text before the first dot, so "cs.AI" gives "cs". A subject without a
     * dot, such as "math", gives an empty category.
     */
    internal val category: String= if (rawSubject.contains(".")){
        rawSubject.substringBefore(".")
    } else {
        ""
    }

    // 保存搜索key
    private val _searchQuery: StateFlow<String> = savedStateHandle.getStateFlow("key", "") // 初始值为空字符串

    val searchQuery: StateFlow<String> = _searchQuery

    // 使用 transformLatest 操作符来根据 searchQuery 的变化创建新的 Pager Flow
    val pager: Flow<PagingData<ArxivPaper>> = searchQuery.transformLatest { query ->
        val flow = if (query.isBlank()) {
            // 如果 query 为空，返回一个发射空 PagingData 的 Flow
            flowOf(PagingData.empty<ArxivPaper>())
        } else {
            // 如果有搜索词，创建 Pager
            Pager(
                config = PagingConfig(
                    pageSize = 50,
                    initialLoadSize = 20,
                ),
                pagingSourceFactory = { ArxivSearchPagingSource(dataRepository, category, query) }
            ).flow

        }
        emitAll(flow) // 发射数据流
    }.cachedIn(viewModelScope)

    fun updateQuery(query: String) {
        // Writing to the handle makes getStateFlow emit the new key, which restarts paging. The
        // key is also kept in saved state.
        savedStateHandle["key"] = query
    }
}
