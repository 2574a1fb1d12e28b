/*
 * Keeps app state in one private SharedPreferences file: a language tag, an email, a per-install
 * UUID, the signed-in user, followed categories, search history, a settings string, an API key, a
 * consent flag, a guide-trial flag and theme choices. Lists and the user object pass through one
 * shared Gson instance as JSON strings; other values are stored as plain strings or booleans.
 * Every call takes a Context and reopens the file by name. Each write uses apply(), so the
 * in-memory value changes at once and reaches disk later.
 */
package com.peltatix.arxivchat.room.utils

import android.content.Context
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivUser
import com.google.gson.Gson
import java.util.UUID

object Storage {

    /**
     * All keys below live in this single file, so renaming it or any key strands values already
     * saved under the old name.
     */
    private const val PREF_NAME = "arxiv_config"
    private const val KEY_CATEGORIES = "selected_categories"
    private const val KEY_SEARCH_HISTORY = "search_history"
    private const val KEY_SETTINGS_DATA = "settings_data"
    private const val KEY_API_KEY = "api_key"
    private const val KEY_THEME_MODE = "theme_mode"
    private const val KEY_LANGUAGE = "app_language"
    private const val KEY_UNIQUE_ID = "unique_device_id"
    private const val KEY_CURRENT_USER = "current_user"
    private const val KEY_EMAIL = "email"
    private const val KEY_FOLLOW_SYSTEM_SWITCH = "follow_system_switch"
    private const val KEY_HAS_AGREED_PRIVACY = "has_agreed_privacy" // 隐私协议键
    private const val KEY_GUIDE_TRIAL_USED = "guide_trial_used"
    /**
     * Shared across calls, it turns the user object and the string lists into JSON and back.
     */
    private val gson = Gson()
    // 保存语言标签
    fun saveLanguage(context: Context, tag: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE, tag)
            .apply()
    }

    /**
     * Returns null when no tag was saved, or after clearLanguage.
     */
    fun getSavedLanguage(context: Context): String? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, null)
    }

    fun clearLanguage(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_LANGUAGE)
            .apply()
    }

    fun saveEmail(context: Context, email: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_EMAIL, email).apply()
    }

    fun getEmail(context: Context): String? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_EMAIL, null)
    }

    fun clearEmail(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit().remove(KEY_EMAIL).apply()
    }
    // === 1. 唯一 ID ===
    private var uuid: String? = null

    /**
     * Resolves the ID in three steps: the in-memory cache, then the stored value, then a new
     * random UUID that is written back. Later calls and later launches therefore return the same
     * string, and once the field is set, preferences are not read again.
     */
    fun getDeviceUUID(context: Context): String {
        if (uuid == null) {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            uuid = prefs.getString(KEY_UNIQUE_ID, null)
            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_UNIQUE_ID, uuid).apply()
            }
        }
        // Cannot be null here, because both branches above assign it.
        return uuid!!
    }

    // === 2. 用户信息 ===
    fun saveCurrentUser(context: Context, user: ArxivUser) {
        // Stores the whole user as one JSON string, so every field is replaced together.
        val json = gson.toJson(user)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_CURRENT_USER, json).apply()
    }

    fun getCurrentUser(context: Context): ArxivUser? {
        val json =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_CURRENT_USER, null)
                ?: return null
        // Malformed or incompatible JSON yields null, the same result as a missing user, so
        // callers cannot tell the two cases apart.
        return try {
            gson.fromJson(json, ArxivUser::class.java)
                } catch (e: Exception) { null }
    }

    fun clearCurrentUser(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().remove(KEY_CURRENT_USER).apply()
    }

    // === 3. 关注分类 ===
    fun saveSelectedCategories(context: Context, categories: List<String>) {
        val json = gson.toJson(categories)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_CATEGORIES, json).apply()
    }

    /**
     * Always returns a new mutable list. An absent key or unreadable JSON gives an empty list
     * rather than an error.
     */
    fun getSelectedCategories(context: Context): MutableList<String> {
        val json =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_CATEGORIES, null)
                ?: return mutableListOf()
        return try {
            gson.fromJson(json, Array<String>::class.java).toMutableList()
                } catch (e: Exception) { mutableListOf() }
    }

    fun addCategory(context: Context, category: String) {
        // Read-modify-write: the list is reloaded from storage on each call. Nothing is written
        // when the category is already present, so this method never adds a duplicate.
        val list = getSelectedCategories(context)
        if (!list.contains(category)) {
            list.add(category)
            saveSelectedCategories(context, list)
        }
    }

    fun removeCategory(context: Context, category: String) {
        val list = getSelectedCategories(context)
        // remove returns false when the category is absent, which skips the write; only the first
        // occurrence is removed.
        if (list.remove(category)) {
            saveSelectedCategories(context, list)
        }
    }


    // === 4. 搜索历史 ===
    fun saveSearchHistory(context: Context, list: List<String>) {
        val json = gson.toJson(list)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_SEARCH_HISTORY, json).apply()
                }


            /**
             * Returns the most recent entry first, as ordered by addSearchHistory, and an empty
             * list on missing or unreadable data.
             */
            fun getSearchHistory(context: Context): List<String> {
                val json =
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SEARCH_HISTORY, null)
                        ?: return emptyList()
                return try {
                    gson.fromJson(json, Array<String>::class.java).toList()
                        } catch (e: Exception) { emptyList() }
                    }

                fun addSearchHistory(context: Context, keyword: String, maxSize: Int = 20) {
                    // Moves an existing keyword to the front rather than duplicating it. For
                    // example, [a, b, c] with keyword b becomes [a, c], then [b, a, c].
                    val history = getSearchHistory(context).toMutableList()
                    history.remove(keyword)
                    history.add(0, keyword)
                    // At most one entry, the oldest one at the end, is dropped per call. With
                    // maxSize 20 and 20 stored entries, a new keyword makes 21 and the last entry
                    // is removed.
                    if (history.size > maxSize) {
                        history.removeAt(history.lastIndex)
                    }
                    saveSearchHistory(context, history)
                }

                fun clearSearchHistory(context: Context) {
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit().remove(KEY_SEARCH_HISTORY).apply()
                }

    // === 5. 应用设置 ===
    fun saveSettings(context: Context, data: String) {
        // Stored as an opaque string whose format is up to the caller; getSettings returns null
        // until the first save.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_SETTINGS_DATA, data).apply()
    }

    fun getSettings(context: Context): String? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SETTINGS_DATA, null)
    }

    // === 6. API Key ===
    fun saveApiKey(context: Context, key: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_API_KEY, key).apply()
    }

    fun getApiKey(context: Context): String? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_API_KEY, null)
    }

    fun clearApiKey(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().remove(KEY_API_KEY).apply()
    }

    // 隐私协议
    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HAS_AGREED_PRIVACY, agreed)
            .apply()
    }

    /**
     * Defaults to false, so a fresh install or a cleared flag counts as not agreed.
     */
    fun hasAgreedPrivacy(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_HAS_AGREED_PRIVACY, false)
    }

    fun clearPrivacyAgreement(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().remove(KEY_HAS_AGREED_PRIVACY).apply()
    }

    // === 7. 主题模式 ===
    fun saveThemeMode(context: Context, mode: ThemeMode) {
        // Saves the enum constant's name, which getThemeMode parses back with valueOf.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_THEME_MODE, mode.name)
            .apply()
    }

    fun getThemeMode(context: Context): ThemeMode {
        val name =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_THEME_MODE, ThemeMode.System.name)
        // An absent key reads as System by default. A stored name that matches no ThemeMode
        // constant makes valueOf throw, and that case also falls back to System.
        return try {
            ThemeMode.valueOf(name ?: ThemeMode.System.name)
                } catch (_: Exception) {
            ThemeMode.System
                }
                }

                fun saveFollowSystemSwitch(context: Context, checked: Boolean) {
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(KEY_FOLLOW_SYSTEM_SWITCH, checked)
                        .apply()
                }

            /**
             * Defaults to true, so the switch reads as on until a value is saved.
             */
            fun getFollowSystemSwitch(context: Context): Boolean {
                return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .getBoolean(KEY_FOLLOW_SYSTEM_SWITCH, true)
            }

    /** 检查引导试用是否已使用 */
    fun hasUsedGuideTrial(context: Context): Boolean {
        // Reads false until markGuideTrialUsed runs, and false again after resetGuideTrial.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_GUIDE_TRIAL_USED, false)
    }

    /** 标记引导试用已使用 */
    fun markGuideTrialUsed(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_GUIDE_TRIAL_USED, true)
            .apply()
    }

    fun resetGuideTrial(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The literal is the same key as KEY_GUIDE_TRIAL_USED, so this undoes markGuideTrialUsed
        // and hasUsedGuideTrial reads false again.
        prefs.edit().remove("guide_trial_used").apply()
    }
        }
