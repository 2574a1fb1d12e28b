/*
 * Enforces daily usage caps by keeping, in encrypted shared preferences, one JSON object per
 * feature that maps a yyyyMMdd date to either the article links used that day or a use count. init
 * must run first. Each canUse call then reads, prunes, checks and, when it grants a new use,
 * writes back that feature's record.
 */
package com.peltatix.arxivchat.network

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AXNonMemberUsageLimiter {

    private const val PREF_NAME = "ax_usage_limiter"

    private const val MAX_SUMMARY = 1
    private const val MAX_DAILY_REPORT = 1
    private const val MAX_TRANSLATION = 1
    private const val MAX_AI_GUIDE = 1
    private const val MAX_PDF_DAILY_NON_VIP = 1
    private const val MAX_PDF_DAILY_VIP = 10

    /**
     * These are the preference names for each feature's record; renaming one drops that feature's
     * saved history.
     */
    private object Keys {
        const val SUMMARY = "summaryUsageKey"
        const val DAILY_REPORT = "dailyReportUsageKey"
        const val TRANSLATION = "translationUsageKey"
        const val AI_GUIDE = "aiGuideUsageKey"
        const val PDF_DAILY = "pdfDailyUsageKey"
    }

    /**
     * Set only by init; any call before it throws because the lateinit property is unassigned.
     */
    private lateinit var prefs: EncryptedSharedPreferences

    @Throws(IOException::class, GeneralSecurityException::class)
    fun init(context: Context) {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Names are encrypted deterministically with AES256-SIV so lookups by key still work, and
        // values use AES256-GCM.
        prefs = EncryptedSharedPreferences.create(
            context,
            PREF_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as EncryptedSharedPreferences
    }

    fun canUseSummary(link: String): Boolean {
        return canUseDailyFeature(Keys.SUMMARY, MAX_SUMMARY, link = link)
    }

    fun canUseDailyReport(): Boolean {
        return canUseDailyFeature(Keys.DAILY_REPORT, MAX_DAILY_REPORT)
    }

    fun canUseTranslation(link: String): Boolean {
        return canUseDailyFeature(Keys.TRANSLATION, MAX_TRANSLATION, link = link)
    }

    fun canUseAIGuide(link: String): Boolean {
        return canUseDailyFeature(Keys.AI_GUIDE, MAX_AI_GUIDE, link = link)
    }

    /**
     * VIP and non-VIP share one PDF record, so links already used today count toward whichever cap
     * applies.
     */
    fun canUsePDFTranslation(link: String, isVip: Boolean): Boolean {
        val maxTimes = if (isVip){
            MAX_PDF_DAILY_VIP
        }else{
            MAX_PDF_DAILY_NON_VIP
        }
        return canUseDailyFeature(Keys.PDF_DAILY, maxTimes, link = link)
    }

    /**
     * 通用功能限制方法
     * @param key 功能对应的SharedPreferences key
     * @param maxTimes 每天最大允许使用次数
     * @param link 文章链接，用于存储每天已使用的链接列表
     */
    private fun canUseDailyFeature(key: String, maxTimes: Int, link: String? = null): Boolean {
        val today = todayKey()
        val json = getJson(key)

        // 清理非当天数据
        val keysToRemove = json.keys().asSequence().filter { it < today }.toList()
        // Fixed-width yyyyMMdd strings compare in date order; this pruning is persisted only if
        // the call also saves.
        keysToRemove.forEach { json.remove(it) }

        return if (link != null) {
            val usedList = json.optJSONArray(today) ?: JSONArray()
            // A link already used today passes again without taking a slot: with cap 1, A passes
            // and is stored, A again passes, and B is refused.
            if ((0 until usedList.length()).any { usedList.getString(it) == link }) {
                true
            } else if (usedList.length() < maxTimes) {
                usedList.put(link)
                json.put(today, usedList)
                saveJson(key, json)
                true
            } else {
                false
            }
        } else {
            // Without a link each call consumes one use: with cap 1, the first call today stores 1
            // and returns true, and the second returns false.
            val count = json.optInt(today, 0)
            if (count < maxTimes) {
                json.put(today, count + 1)
                saveJson(key, json)
                true
            } else {
                false
            }
        }
    }

    @Throws(JSONException::class)
    private fun getJson(key: String): JSONObject {
        // A missing record starts empty; a stored string that is not valid JSON throws
        // JSONException.
        val jsonStr = prefs.getString(key, null)
        return if (jsonStr == null) JSONObject() else JSONObject(jsonStr)
    }

    private fun saveJson(key: String, json: JSONObject) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putString(key, json.toString()).apply()
    }

    private fun todayKey(): String {
        // Uses the default time zone, so limits reset at local midnight.
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return formatter.format(Date())
    }

    /**
     * Removes every feature's record, resetting all limits.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
