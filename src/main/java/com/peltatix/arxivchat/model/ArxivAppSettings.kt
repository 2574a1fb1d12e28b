package com.peltatix.arxivchat.model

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
}
