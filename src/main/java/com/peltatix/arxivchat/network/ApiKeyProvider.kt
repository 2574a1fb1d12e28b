/*
 * Resolves an API key by trying sources in order: the key held in memory, the copy in Storage, the
 * aiModel key from the app settings, and finally a server request whose JSON reply is parsed and
 * saved to Storage. refreshApiKey skips the first three sources and goes straight to the server.
 * isInvalidKeyError only inspects exception message text.
 */
package com.peltatix.arxivchat.network

import android.content.Context
import com.peltatix.arxivchat.room.utils.Storage
import org.json.JSONObject

// 统一管理 VolcAPIKey，支持自动刷新
class ApiKeyProvider(private val context: Context) {

    private val apiService: ApiService = ApiClient.apiService
    /**
     * Set by every successful lookup and never cleared here, so once filled it wins over Storage
     * and settings until a forced refresh replaces it.
     */
    private var currentApiKey: String? = null

    // 获取当前可用的 API Key，如果为空则尝试刷新
    suspend fun getApiKey(forceRefresh: Boolean = false): String? {
        val settings = SettingsManager.getAppSettings()
        val apiKey: String = settings?.settings?.aiModel?.key ?: ""
        if (!forceRefresh) {
            // 1. 优先返回内存中的
            if (currentApiKey != null) {
                return currentApiKey
            }

            val cachedKey = Storage.getApiKey(context)
            if (!cachedKey.isNullOrEmpty()) {
                currentApiKey = cachedKey
                return currentApiKey
            }

            // A key taken from settings is kept in memory but, unlike a server key, is not written
            // to Storage.
            if (apiKey.isNotEmpty()) {
                currentApiKey = apiKey
                return apiKey
            }
        }

        // 所有途径都没有，或者强制刷新，才去服务器拉取
        val newKey = fetchVolcAPIKeyFromServer()
        // When the server gives nothing, the previous in-memory key is left as it was, yet null is
        // still returned to the caller.
        if (!newKey.isNullOrEmpty()) {
            currentApiKey = newKey
            Storage.saveApiKey(context, newKey) // 更新缓存
        }
        return newKey
    }

    // 强制刷新
    suspend fun refreshApiKey(): String? {
        return getApiKey(forceRefresh = true)
    }

    // --- 内部方法：从服务器拉取 ---
    private suspend fun fetchVolcAPIKeyFromServer(): String? {
        return try {
            val response = apiService.getApiKey() // 直接用 Retrofit
            if (response.isSuccessful) {
                val jsonString = response.body()?.string()
                if (jsonString.isNullOrEmpty()) return null
                val jsonObject = JSONObject(jsonString)
                // Expects a body shaped like {"data":{"api_key":"..."}}; a missing data object or
                // an empty key both give null.
                jsonObject.optJSONObject("data")?.optString("api_key")?.takeIf { it.isNotEmpty() }
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun isInvalidKeyError(e: Exception): Boolean {
        // Matches on the message alone, so "HTTP 401 Unauthorized" counts, and so does any other
        // message that contains "401".
        return e.message?.contains("401") == true || e.message?.contains("invalid key", ignoreCase = true) == true
    }
}
