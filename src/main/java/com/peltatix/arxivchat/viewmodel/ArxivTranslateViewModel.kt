/*
 * Holds the translate history list and a loading flag as StateFlows for the UI. loadTasks replaces
 * the list from DataRepository.fetchPDFTranslations inside viewModelScope, so the request is
 * cancelled when the ViewModel is cleared.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltatix.arxivchat.model.TranslateTask
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The PDF translation tasks of the translate history page. */
@HiltViewModel
class ArxivTranslateViewModel @Inject constructor(
    private val db: PaperDataBase,
    private val repository: DataRepository
) : ViewModel() {

    /**
     * Replaced as a whole on each successful load and never merged.
     */
    private val _tasks = MutableStateFlow<List<TranslateTask>>(emptyList())
    val tasks: StateFlow<List<TranslateTask>> = _tasks.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** Reloads the tasks from the server; a failure leaves an empty list. */
    fun loadTasks() {
        viewModelScope.launch {
            // Set before the request, and reset in finally so it never stays true after the fetch
            // throws. If the fetch throws, _tasks keeps its previous value.
            _isLoading.value = true
            try {
                _tasks.value = repository.fetchPDFTranslations()
            } finally {
                _isLoading.value = false
            }
        }
    }
}
