/*
 * Builds the headers sent with API requests. The device UUID from Storage and the current Unix
 * time in seconds, rounded by calculateTimestamp, are signed as the MD5 of that rounded time
 * followed by adjustUUID's five characters. The same rounded time goes out as ts, next to the full
 * uuid.
 */
package com.peltatix.arxivchat.network

import android.content.Context
import android.content.pm.PackageManager
import com.peltatix.arxivchat.room.utils.Storage
import java.security.MessageDigest
import java.util.Locale

object HeaderHelper {

    fun getHeaders(context: Context): Map<String, String> {
        val uuid = Storage.getDeviceUUID(context)
        val ts = (System.currentTimeMillis() / 1000).toInt()
        val calculatedTs = calculateTimestamp(ts)
        val adjustedUUID = adjustUUID(uuid)
        // Example: ts 1000000001 becomes 1000000003, and a uuid ending in abcde gives edcba, so
        // the hash input is 1000000003edcba.
        val authorizationValue = md5("$calculatedTs$adjustedUUID")

        return mapOf(
            "authorization" to authorizationValue,
            "uuid" to uuid,
            "uid" to ArxivUserManager.getUid(),
            "ts" to calculatedTs.toString(),
            "os" to "android",
            "Content-Type" to "application/json",
            "lang" to Locale.getDefault().language,
            "appId" to getAppId(context)
        )
    }

    // Round the timestamp up so that its last two digits are a multiple of 3
    private fun calculateTimestamp(timestamp: Int): Int {
        // A remainder of 1 adds 2 and a remainder of 2 adds 1, so 97 becomes 99 and the result
        // never crosses into the next hundred.
        val remainder = timestamp % 100 % 3
        return if (remainder != 0) timestamp + (3 - remainder) else timestamp
    }

    // Reverse the UUID and take the first 5 characters
    private fun adjustUUID(uuid: String): String {
        // This gives the last five characters in reverse order, or the whole string if it is
        // shorter than five.
        return uuid.reversed().take(5)
    }

    // MD5 Hashing
    private fun md5(input: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        // Each byte prints as two hex digits, so the result is always 32 lowercase characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun getAppId(context: Context): String {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            val channel = (metaData?.getString("CHANNEL") ?: applicationInfo.metaData?.getString("UMENG_CHANNEL") ?: "official")

            // Both lookups read the same bundle, and a missing bundle or key yields official. Only
            // yingyongbao maps to a non-empty value.
            return when (channel.lowercase()) {
                "oppo" -> ""
                "vivo" -> ""
                "xiaomi" -> ""
                "yingyongbao" -> "YOUR_YINGYONGBAO_APP_ID"
                else -> ""
            }
        } catch (e: Exception) {
            // 捕获异常，避免应用崩溃
        }
        // MetaData获取失败
        return ""
    }

}
