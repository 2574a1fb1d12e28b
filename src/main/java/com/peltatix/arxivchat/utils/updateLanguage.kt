package com.peltatix.arxivchat.utils

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import com.peltatix.arxivchat.room.utils.Storage
import java.util.Locale

/**
 * Stores the chosen language ("" follows the system, "zh", "en") and applies it, then the activity
 * is recreated so every text is read again.
 */
fun updateLanguage(tag: String, activity: Activity) {
    if (tag.isEmpty()) Storage.clearLanguage(activity) else Storage.saveLanguage(activity, tag)
    applyLanguage(tag, activity)
    activity.recreate()
}

/**
 * Applies a language tag ("" for the system's) to the default Locale, which isChinese() reads, and
 * to the configuration of the activity and the application. MainActivity applies the stored tag
 * this way at start, before its content is set.
 */
@Suppress("DEPRECATION")
fun applyLanguage(tag: String, activity: Activity) {
    val locale = if (tag.isEmpty()) Resources.getSystem().configuration.locales[0] else Locale.forLanguageTag(tag)
    Locale.setDefault(locale)
    listOf(activity.resources, activity.applicationContext.resources).forEach { res ->
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        res.updateConfiguration(config, res.displayMetrics)
    }
}
