/*
 * Builds ArxivLatestViewModel instances for a ViewModelProvider, passing along the database,
 * repository and subject it was constructed with.
 */
package com.peltatix.arxivchat.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase

/**
 * Factory for ArxivLatestViewModel.
 */
class ArxivLatestViewModelFactory(
    private val db: PaperDataBase,
    private val repository: DataRepository,
    private val subject: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts ArxivLatestViewModel or any of its supertypes, which is what lets the unchecked
        // cast to T below hold.
        if (modelClass.isAssignableFrom(ArxivLatestViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ArxivLatestViewModel(db, repository, subject) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
