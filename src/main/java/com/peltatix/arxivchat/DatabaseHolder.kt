/*
 * Exposes the injected PaperDataBase through a Hilt view model, so composables can reach the
 * database.
 */
package com.peltatix.arxivchat

import androidx.lifecycle.ViewModel
import com.peltatix.arxivchat.room.database.PaperDataBase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DatabaseHolder @Inject constructor(
    val db: PaperDataBase
) : ViewModel()
