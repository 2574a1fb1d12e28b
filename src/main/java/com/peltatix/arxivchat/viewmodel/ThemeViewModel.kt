/*
 * Holds the theme mode as observable state, seeds it from storage when the view model is created,
 * and writes each change back to storage.
 */
package com.peltatix.arxivchat.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.room.utils.Storage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class ThemeViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext

    private val _themeMode = MutableStateFlow(
        Storage.getThemeMode(context)
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    /**
     * 切换主题。
     */
    fun setThemeMode(mode: ThemeMode) {
        // Selecting the current mode returns here, so it skips both the state emission and the
        // storage write.
        if (_themeMode.value == mode) return
        _themeMode.value = mode
        Storage.saveThemeMode(context, mode)
    }
}
