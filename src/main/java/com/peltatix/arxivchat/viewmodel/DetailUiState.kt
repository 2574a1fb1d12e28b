/*
 * Detail screen state: loading, or ready with its ArxivPaper.
 */
package com.peltatix.arxivchat.viewmodel

import com.peltatix.arxivchat.model.ArxivPaper

sealed class DetailUiState {
    object Loading : DetailUiState()
    data class Ready(val detail: ArxivPaper) : DetailUiState()
}
