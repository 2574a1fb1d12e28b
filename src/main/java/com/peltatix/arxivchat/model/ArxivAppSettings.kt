package com.peltatix.arxivchat.model

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.utils.isChinese

data class ArxivAppSettings(
    val zh: LanguageSettings,
    val en: LanguageSettings
) {
    /**
     * isChinese() is checked on every read, so a language change switches sets.
     */
    val settings: LanguageSettings
        get() = if (isChinese()) zh else en

    /** The theme resource the app runs with (the manifest's application theme). */
    val currentThemeResId: Int
        get() = R.style.Theme_ArxivChat
}
