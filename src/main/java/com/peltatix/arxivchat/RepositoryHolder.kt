package com.peltatix.arxivchat

import androidx.lifecycle.ViewModel
import com.peltatix.arxivchat.network.DataRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * A ViewModel that hands the injected repository to composables that build their own view models.
 */
@HiltViewModel
class RepositoryHolder @Inject constructor(
    val repository: DataRepository
) : ViewModel()
