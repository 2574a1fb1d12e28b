package com.peltatix.arxivchat.utils

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import com.peltatix.arxivchat.room.utils.Storage
import java.util.Locale

/**
 * Stores the chosen language ("" follows the system, "zh", "en") and applies it: the default
 * Locale, which isChinese() reads, and the configuration of the activity and the application, then
 * the activity is recreated so every text is read again.
 */
@Suppress("DEPRECATION")
fun updateLanguage(tag: String, activity: Activity) {
    val locale = if (tag.isEmpty()) {
        Storage.clearLanguage(activity)
        Resources.getSystem().configuration.locales[0]
    } else {
        Storage.saveLanguage(activity, tag)
        Locale.forLanguageTag(tag)
    }
    Locale.setDefault(locale)
    listOf(activity.resources, activity.applicationContext.resources).forEach { res ->
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        res.updateConfiguration(config, res.displayMetrics)
    }
    activity.recreate()
}
