package com.peltatix.arxivchat.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ArxivUtil {
    /** A paper's date from its timestamp in epoch seconds, taken in UTC like the date groups. */
    fun formatTimestamp(epochSeconds: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return formatter.format(Date(epochSeconds * 1000))
    }

    /** The app's language code ("zh", "en", …), the target language of translations. */
    fun getCurrentLanguageCode(): String = Locale.getDefault().language
}
